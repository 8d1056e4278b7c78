/*
 * A news-feed item built by RecentEntry, which picks it for type tweet.
 */
package com.vallenor.library.model;

import org.json.JSONObject;

public class Tweet extends RecentEntry {
    public Tweet(Church church, JSONObject json) {
        super(church, json);
    }
}
