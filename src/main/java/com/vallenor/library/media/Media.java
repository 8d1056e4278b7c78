/*
 * Classifies video URLs with static helpers and has no instances. getYoutubeId pulls an
 * 11-character video id out of common YouTube link forms, and isYoutubeVideo is true when one is
 * found. isHTML5Video checks the URL path for an .html or .htm ending. getHTML5PlayerUrl returns
 * the URL unchanged only for the http and https schemes.
 */
package com.vallenor.library.media;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells which player a video URL needs: a YouTube video, an HTML5 player page, or a stream.
 */
public final class Media {
    private static final Pattern YOUTUBE =
            Pattern.compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|live/)|youtu\\.be/)([\\w-]{11})");

    private Media() {
    }

    public static boolean isYoutubeVideo(String url) {
        return getYoutubeId(url) != null;
    }

    public static String getYoutubeId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE.matcher(url);
        // find, not matches, lets the pattern sit anywhere in the URL, and only the first match is
        // used.
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isHTML5Video(String url) {
        String path = url != null ? Uri.parse(url).getPath() : null;
        // The parsed path leaves out the query and fragment, so "a/page.html?x=1" counts; the
        // suffix test is case-sensitive, so ".HTML" does not.
        return path != null && (path.endsWith(".html") || path.endsWith(".htm"));
    }

    public static String getHTML5PlayerUrl(String url) {
        String scheme = url != null ? Uri.parse(url).getScheme() : null;
        // The scheme comparison is case-sensitive; a null URL or any other scheme gives null.
        return "http".equals(scheme) || "https".equals(scheme) ? url : null;
    }
}
