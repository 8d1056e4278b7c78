/*
 * Date helpers that work in the device's time zone and locale.
 */
package com.vallenor.library.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The time of the local midnight that starts the date's day, in milliseconds.
     */
    public static long getDatePartInMillis(Date date) {
        // Uses the default time zone, so the same instant can give different midnights on devices
        // in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatShortDateTime(Context context, Date date) {
        // A null date gives null, not an empty string.
        if (date == null) {
            return null;
        }
        // Both formats follow the user's locale and 12- or 24-hour setting.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
