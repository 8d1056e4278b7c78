/*
 * A feed entry whose fields are all read by Entry.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class Photo extends Entry {
    public Photo(Church church, JSONObject json) {
        super(church, json);
    }
}
