/*
 * Treats null and whitespace-only text as blank: " " is blank, but " a " is not.
 */
package com.vallenor.library.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }
}
