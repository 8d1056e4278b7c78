/*
 * Small text, validation and logging helpers built on platform classes.
 */
package com.vallenor.library.util;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;

public final class Utils {

    private Utils() {
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements with blank lines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isEmailValid(CharSequence email) {
        // Null is invalid, and the whole text must match the platform email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void dumpBundle(String tag, String message, Bundle bundle) {
        StringBuilder text = new StringBuilder(message);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Appends each entry as key=value after the message, e.g. "open a=1 b=x". A null
                // bundle logs the message alone.
                text.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        Log.d(tag, text.toString());
    }
}
