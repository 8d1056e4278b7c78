package com.vallenor.library.area;

import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * The church's page of service times.
 */
public class ServicesArea extends PageViewArea {
    public ServicesArea(Church church, JSONObject json) {
        super(church, json);
    }
}
