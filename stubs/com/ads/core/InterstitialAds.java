// Stand-in for the ad library's interstitial ads (com.ads.core), which can't be had here.
// Never loaded, so every caller takes its no-ad path; show does nothing.
package com.ads.core;

import android.app.Application;

public class InterstitialAds {

    public static boolean isLoaded(Application application) {
        return false;
    }

    public static void show() {
    }
}
