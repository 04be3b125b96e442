// Stand-in for the ad library's helper (com.ads.helper), which can't be had here.
// Never loaded, so every caller takes its no-ad path; show does nothing.
package com.ads.helper;

import android.app.Application;

public class AdHelper {

    public static boolean isLoaded(Application application) {
        return false;
    }

    public static void show() {
    }
}
