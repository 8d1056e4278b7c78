/*
 * An Instagram post entry that adds nothing to RecentEntry beyond its type.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class InstagramPost extends RecentEntry {
    public InstagramPost(Church church, JSONObject json) {
        super(church, json);
    }
}
