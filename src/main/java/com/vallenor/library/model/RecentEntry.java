package com.vallenor.library.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * An item of the home news feed. One with an area id opens as that area's item, any other opens
 * its alternate URL.
 */
public class RecentEntry extends Entry implements ClickTarget {
    private final String areaId;
    private final String alternateURL;

    public RecentEntry(Church church, JSONObject json) {
        super(church, json);
        areaId = json.optString("areaId", null);
        alternateURL = json.optString("url", null);
    }

    public static RecentEntry fromJson(Church church, JSONObject json) {
        switch (json.optString("type")) {
            case "tweet":
                return new Tweet(church, json);
            case "facebook":
                return new FacebookPost(church, json);
            case "instagram":
                return new InstagramPost(church, json);
            case "podcast":
                return new PodCast(church, json);
            // Any other kind is shared as an article, like a blog post.
            case "blog":
            default:
                return new BlogEntry(church, json);
        }
    }

    /**
     * A push message carries its link URL-encoded, e.g. area%3A12 for area:12.
     */
    @Nullable
    public static String decodeAppLinkUrl(@Nullable String url) {
        return url == null ? null : Uri.decode(url);
    }

    public String getAlternateURL() {
        return alternateURL;
    }

    @Override
    public GOTOITEMTYPE getGotoItemType() {
        return areaId != null ? GOTOITEMTYPE.AreaItem : GOTOITEMTYPE.WebUrl;
    }

    @Override
    public boolean isUseExternalBrowser() {
        return false;
    }

    @Override
    public String getGotoUrl() {
        return alternateURL;
    }

    @Override
    public String getGotoAreaId() {
        return areaId;
    }
}
