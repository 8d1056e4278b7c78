/*
 * Loads the church's events as Event entries from the default feed URL and shows them in
 * EventsFragment. The JSON style decides whether rows show the event's image.
 */
package com.vallenor.library.area;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.events.EventsFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.Event;

import org.json.JSONObject;

/**
 * The church's events, in rows with a date badge or, with style "image", with the event's picture.
 */
public class EventsArea extends AbstractBasicFeedArea implements AbstractArea.FragmentProviderArea {
    private final boolean imageStyle;

    public EventsArea(Church church, JSONObject json) {
        super(church, json);
        // Any style other than exactly "image", including none at all, gives the date-badge rows.
        imageStyle = "image".equals(json.optString("style"));
    }

    public boolean isImageStyle() {
        return imageStyle;
    }

    /**
     * The day of an all-day event, else its day and time.
     */
    public static CharSequence formatEventStartDate(Context context, Event event) {
        // An event without a start date gets an empty label.
        if (event.getStart() == null) {
            return "";
        }
        // Weekday and date are always shown; the time is added only for an event that is not
        // all-day.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        if (!event.isAllDay()) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        // DateUtils formats with the device's locale and default time zone.
        return DateUtils.formatDateTime(context, event.getStart().getTime(), flags);
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        return new Event(church, json);
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return EventsFragment.newInstance(extras);
    }
}
