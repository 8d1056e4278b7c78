/*
 * Feed area rendered by StylableFeedFragment. It reads its grid spacing and shadow setting from
 * the JSON and leaves entry taps to the subclass through onEntryClick, typed by the entry class
 * and fragment class.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.common.StylableFeedFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import org.json.JSONObject;

/**
 * A feed area shown as a two-column grid of cards, spaced by the area's margin (dp), with or
 * without a drop shadow.
 */
public abstract class AbstractStylableFeedArea<E extends Entry, F extends Fragment> extends AbstractBasicFeedArea
        implements AbstractArea.FragmentProviderArea {
    private final int margin;
    private final boolean showTextDropShadow;

    public AbstractStylableFeedArea(Church church, JSONObject json) {
        super(church, json);
        // The margin is 8 when the JSON has none; textDropShadow defaults to false.
        margin = json.optInt("margin", 8);
        showTextDropShadow = json.optBoolean("textDropShadow");
    }

    public int getMargin() {
        return margin;
    }

    public boolean isShowTextDropShadow() {
        return showTextDropShadow;
    }

    /**
     * Called for a tapped entry; PhotoAlbumArea passes position on as the viewer's start index.
     */
    public abstract void onEntryClick(F fragment, E entry, int position);

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        // Every stylable feed uses the same fragment, which gets the extras as given.
        return StylableFeedFragment.newInstance(extras);
    }
}
