package com.vallenor.library.area;

import com.vallenor.library.model.Church;

import org.json.JSONObject;

public class SettingsArea extends AbstractArea {

    public SettingsArea(Church church, JSONObject json) {
        super(church, json);
    }
}
