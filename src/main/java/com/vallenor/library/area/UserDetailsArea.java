/*
 * Area that stores the url from its JSON and, when chosen, opens it in the app's browser with the
 * area's id and title.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * The user's details page ("my-details"), opened in the app's browser.
 */
public class UserDetailsArea extends AbstractArea {
    private final String url;

    public UserDetailsArea(Church church, JSONObject json) {
        super(church, json);
        // Stays null when the JSON has no url.
        url = json.optString("url", null);
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        activity.goUrl(url, getId(), this, getTitle(), false);
    }
}
