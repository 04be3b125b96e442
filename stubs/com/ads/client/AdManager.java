// Stand-in for the ad library's interstitial manager (com.ads.client), which can't be had here.
// Ads are never ready, so every caller takes its no-ad path; show calls do nothing.
package com.ads.client;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }

    public static boolean isExitReady(Application application) {
        return false;
    }

    public static void showExit(Activity activity) {
    }
}
