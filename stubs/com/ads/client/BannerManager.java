// Stand-in for the ad library's banner loader (com.ads.client), which can't be had here.
// No banner is ever loaded; the container stays empty.
package com.ads.client;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerManager {

    public static void load(Activity activity, FrameLayout container) {
    }
}
