/*
 * Loads the church's recent entries from the recent-items URL and shows them in NewsFeedFragment.
 * RecentEntry.fromJson builds each entry from its JSON.
 */
package com.vallenor.library.area;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.R;
import com.vallenor.library.features.newsfeed.NewsFeedFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.RecentEntry;

import org.json.JSONObject;

/**
 * The news feed: the church's recent entries of every kind.
 */
public class HomeArea extends AbstractBasicFeedArea implements AbstractArea.FragmentProviderArea {

    public HomeArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        return RecentEntry.fromJson(church, json);
    }

    @Override
    protected String getFeedUrl(Context context) {
        // Overrides the feeds/<church>/<area>.json default with a string resource formatted with
        // the church id, so the area id plays no part in the address.
        return context.getString(R.string.default_church_recent_url, church.getId());
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return NewsFeedFragment.newInstance(extras);
    }
}
