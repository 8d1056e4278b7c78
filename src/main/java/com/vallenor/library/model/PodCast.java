/*
 * A news-feed item built by RecentEntry, which picks it for type podcast.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class PodCast extends RecentEntry {
    public PodCast(Church church, JSONObject json) {
        super(church, json);
    }
}
