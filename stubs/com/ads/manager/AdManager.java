// Stand-in for the ad library's manager (com.ads.manager), which can't be had here.
// Never able to show, so every caller takes its no-ad path; show does nothing.
package com.ads.manager;

import android.app.Application;

public class AdManager {

    public static boolean canShow(Application application) {
        return false;
    }

    public static void show() {
    }
}
