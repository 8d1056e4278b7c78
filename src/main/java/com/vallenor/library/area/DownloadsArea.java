/*
 * Area that shows DownloadsFragment, with an optional banner image address read from the JSON's
 * banner key.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.downloadManager.DownloadsFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

public class DownloadsArea extends AbstractArea implements AbstractArea.FragmentProviderArea {
    private final String bannerURL;

    public DownloadsArea(Church church, JSONObject json) {
        super(church, json);
        // The null default keeps a missing banner as null rather than an empty string, as the
        // @Nullable getter allows.
        bannerURL = json.optString("banner", null);
    }

    @Nullable
    public String getBannerURL() {
        return bannerURL;
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return DownloadsFragment.newInstance(extras);
    }
}
