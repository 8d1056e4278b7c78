/*
 * Toggles two views together. setView must run first, since both methods use the stored views
 * directly.
 */
package com.vallenor.library.util;

import android.view.View;

/**
 * Shows or hides a bar together with its content.
 */
public class ShowHideUtil {

    private View bar;
    private View container;

    public void setView(View bar, View container) {
        this.bar = bar;
        this.container = container;
    }

    public void showNow() {
        bar.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    public void hideNow() {
        // GONE, not INVISIBLE, so both views give up their layout space.
        bar.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }
}
