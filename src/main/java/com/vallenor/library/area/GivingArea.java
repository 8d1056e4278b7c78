/*
 * Giving area that adds nothing to the common fields and keeps the default activate, which does
 * nothing.
 */
package com.vallenor.library.area;

import com.vallenor.library.model.Church;

import org.json.JSONObject;

public class GivingArea extends AbstractArea {

    public GivingArea(Church church, JSONObject json) {
        super(church, json);
    }
}
