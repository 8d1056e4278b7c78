/*
 * Loads gift history items from the default feed URL. Choosing the area opens its own url in the
 * app's browser through goUrl, passing the area, its id and its title.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.features.thub.GivingHistoryItem;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import org.json.JSONObject;

/**
 * The user's gifts, newest first; its page opens in the app's browser. The quick give URL starts
 * a new gift.
 */
public class GivingHistoryArea extends AbstractBasicFeedArea {
    private final String url;
    private final String quickGiveUrl;

    public GivingHistoryArea(Church church, JSONObject json) {
        super(church, json);
        // Both addresses stay null when the JSON lacks them.
        url = json.optString("url", null);
        quickGiveUrl = json.optString("quickGiveUrl", null);
    }

    /**
     * The quick give address as read from the JSON, or null when the JSON has none.
     */
    public String getQuickGiveUrl() {
        return quickGiveUrl;
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        return new GivingHistoryItem(church, json);
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        activity.goUrl(url, getId(), this, getTitle(), false);
    }
}
