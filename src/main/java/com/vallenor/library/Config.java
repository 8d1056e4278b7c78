/*
 * Holds static layout helpers and cannot be instantiated; the banner width is the display width in
 * pixels.
 */
package com.vallenor.library;

import android.app.Activity;

public final class Config {
    private Config() {
    }

    /**
     * Banners span the window's width.
     */
    public static int getBannerViewWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
