// Stand-in for the maker's promotion library (com.app.promo), which can't be had here.
// Never ready, so every caller takes its no-promotion path; show does nothing.
package com.app.promo;

import android.app.Application;

public class PromoManager {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
