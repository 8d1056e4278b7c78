/*
 * Lets the title be hidden and shown again without losing its colour: setTitleTextColor records
 * the colour, which is black until one is set. hideToolbarTitle paints the title transparent, and
 * showToolbarTitle repaints it in the recorded colour.
 */
package com.vallenor.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class LibToolbar extends Toolbar {

    private int titleColor = Color.BLACK;

    public LibToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitleTextColor(int color) {
        titleColor = color;
        super.setTitleTextColor(color);
    }

    public void showToolbarTitle() {
        super.setTitleTextColor(titleColor);
    }

    public void hideToolbarTitle() {
        super.setTitleTextColor(Color.TRANSPARENT);
    }
}
