/*
 * A blog post entry that adds nothing to RecentEntry beyond its type.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class BlogEntry extends RecentEntry {
    public BlogEntry(Church church, JSONObject json) {
        super(church, json);
    }
}
