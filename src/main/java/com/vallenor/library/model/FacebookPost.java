/*
 * A Facebook post entry that adds nothing to RecentEntry beyond its type.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class FacebookPost extends RecentEntry {
    public FacebookPost(Church church, JSONObject json) {
        super(church, json);
    }
}
