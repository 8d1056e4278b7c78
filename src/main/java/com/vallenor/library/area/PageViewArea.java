/*
 * Area shown as PageViewFragment. It keeps the page's url and an optional banner from the JSON and
 * exposes them through getters.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.PageViewFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * A web page shown inside the app, under an optional banner.
 */
public class PageViewArea extends AbstractArea implements AbstractArea.FragmentProviderArea {
    private final String linkUrl;
    private final String bannerURL;

    public PageViewArea(Church church, JSONObject json) {
        super(church, json);
        // With a null default, a missing key leaves the field null, as the @Nullable getters
        // allow.
        linkUrl = json.optString("url", null);
        bannerURL = json.optString("banner", null);
    }

    @Nullable
    public String getLinkUrl() {
        return linkUrl;
    }

    @Nullable
    public String getBannerURL() {
        return bannerURL;
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        PageViewFragment fragment = new PageViewFragment();
        // The extras become the fragment's arguments as given.
        fragment.setArguments(extras);
        return fragment;
    }
}
