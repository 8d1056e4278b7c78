/*
 * Feeds blog posts into the stylable grid, and tapping one asks the activity to select that post.
 * getItemDetailFragmentProvider supplies the detail screen: a WebBrowserFragment that opens the
 * post's link under the post's title.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.features.WebBrowserFragment;
import com.vallenor.library.features.common.StylableFeedFragment;
import com.vallenor.library.model.BlogEntry;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import org.json.JSONObject;

/**
 * A grid of blog posts; a post opens in the in-app browser, with a Share action.
 */
public class BlogsArea extends AbstractStylableFeedArea<BlogEntry, StylableFeedFragment>
        implements AbstractFeedArea.ItemDetailFragmentProvider {

    public BlogsArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        return new BlogEntry(church, json);
    }

    /**
     * Hands the entry to the hosting activity; the cast requires the fragment to sit in a
     * ChurchActivity.
     */
    @Override
    public void onEntryClick(StylableFeedFragment fragment, BlogEntry entry, int position) {
        ((ChurchActivity) fragment.requireActivity()).selectAreaItem(this, entry, null);
    }

    @Override
    public FragmentProviderArea getItemDetailFragmentProvider(@Nullable Bundle extras) {
        // The returned provider ignores the outer extras and works on the Bundle it is called
        // with. That Bundle must hold the XTRA_ENTRY_ID of a loaded entry, and it gains the post's
        // URL and title before it becomes the fragment's arguments.
        return args -> {
            BlogEntry entry = (BlogEntry) getEntryById(args.getString(XTRA_ENTRY_ID));
            args.putString(WebBrowserFragment.ARG_URL, entry.getGotoUrl());
            args.putString(WebBrowserFragment.ARG_TITLE, entry.getTitle());
            WebBrowserFragment<BlogsArea> fragment = new WebBrowserFragment<>();
            fragment.setArguments(args);
            return fragment;
        };
    }
}
