// Stand-in for the ad library's banner loader (com.ads.core), which can't be had here.
// No banner is ever loaded; the container stays empty.
package com.ads.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAds {

    public static void load(FrameLayout container, Activity activity) {
    }
}
