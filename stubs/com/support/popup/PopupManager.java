// Stand-in for the maker's pop-up ad library (com.support.popup), which can't be had here.
// Never ready, so every caller takes its no-pop-up path; show does nothing.
package com.support.popup;

import android.app.Application;

public class PopupManager {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
