/*
 * An event entry that adds start and end dates, read through Entry.parseDate, all-day and
 * home-location flags, an address and a registration URL.
 */
package com.vallenor.library.model;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Date;

public class Event extends Entry {
    private final Date start;
    private final Date end;
    private final boolean allDay;
    private final boolean homeLocation;
    private final String address;
    private final String registrationUrl;

    public Event(Church church, JSONObject json) {
        super(church, json);
        // Either date is null when its key is missing or not in parseDate's format.
        start = parseDate(json, "start");
        end = parseDate(json, "end");
        // Both flags are false when their keys are missing.
        allDay = json.optBoolean("allDay");
        homeLocation = json.optBoolean("homeLocation");
        // A missing address or registration URL stays null.
        address = json.optString("address", null);
        registrationUrl = json.optString("registrationUrl", null);
    }

    @Nullable
    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isHomeLocation() {
        return homeLocation;
    }

    public String getAddress() {
        return address;
    }

    @Nullable
    public String getRegistrationUrl() {
        return registrationUrl;
    }
}
