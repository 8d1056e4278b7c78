package com.vallenor.library.model;

import androidx.annotation.Nullable;

/**
 * Links that name an area of the church: area:ID or area://ID.
 */
public final class UrlAreaParser {
    private static final String SCHEME = "area:";

    private UrlAreaParser() {
    }

    @Nullable
    public static String parseAreaId(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return null;
        }
        String areaId = url.substring(SCHEME.length()).replaceFirst("^/+", "");
        return areaId.isEmpty() ? null : areaId;
    }
}
