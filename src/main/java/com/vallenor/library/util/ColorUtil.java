/*
 * Changes a colour's alpha and judges whether a colour is dark.
 */
package com.vallenor.library.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * alpha goes from 0 (transparent) to 1 (opaque).
     */
    @ColorInt
    public static int setAlpha(@ColorInt int color, float alpha) {
        // For example, 0.5 gives round(127.5) = 128. The colour channels are kept unchanged.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isDarkColor(@ColorInt int color) {
        // A weighted channel sum scaled to 0..1. Pure red gives 0.299, so it counts as dark, while
        // white gives 1.0.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }
}
