/*
 * The abstract base for feed items. It keeps the church and reads the id, title, content, summary
 * and image URL from JSON. It builds statistics parameters and offers parseDate to subclasses such
 * as Event.
 */
package com.vallenor.library.model;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One item of a feed area, read from the area's JSON feed.
 */
public abstract class Entry {
    private final Church church;
    private final String id;
    private final String title;
    private final String content;
    private final String summary;
    private final String imageURL;

    public Entry(Church church, JSONObject json) {
        this.church = church;
        // A missing id or title becomes an empty string.
        id = json.optString("id");
        title = json.optString("title");
        // A missing content, summary or image stays null.
        content = json.optString("content", null);
        summary = json.optString("summary", null);
        imageURL = json.optString("image", null);
    }

    public Church getChurch() {
        return church;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContentOrSummary() {
        // Content that is null or only whitespace falls back to the summary, which may itself be
        // null; content "  " with summary "Hi" gives "Hi".
        return content != null && !content.trim().isEmpty() ? content : summary;
    }

    @Nullable
    public String getImageURL() {
        return imageURL;
    }

    public Map<String, String> getStatLogParamters() {
        // Builds a new map on each call, holding only the id and title.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("title", title);
        return params;
    }

    /**
     * Dates come as ISO 8601 with an offset, for example 2026-12-20T10:00:00+01:00.
     */
    @Nullable
    protected static Date parseDate(JSONObject json, String name) {
        // A missing key gives null, and so does text that does not parse.
        String value = json.optString(name, null);
        if (value == null) return null;
        try {
            // XXX accepts "+01:00" or "Z". A value with fractional seconds such as
            // "10:00:00.5+01:00" fails and gives null.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
