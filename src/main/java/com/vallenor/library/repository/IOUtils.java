/*
 * Fetches a URL and parses its body as one JSON object. It throws on a status outside 2xx or on
 * malformed JSON.
 */
package com.vallenor.library.repository;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads JSON content over HTTP.
 */
public class IOUtils {

    public enum SOURCE {LATEST_CONTENT}

    private final OkHttpClient client = new OkHttpClient();

    public JSONObject getJSONContent(String url, SOURCE source) throws IOException, JSONException {
        Request.Builder request = new Request.Builder().url(url);
        if (source == SOURCE.LATEST_CONTENT) {
            // Asks every cache on the way to revalidate instead of serving a stored copy.
            request.header("Cache-Control", "no-cache");
        }
        // try-with-resources closes the response on every path, including the throw below.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // A body that is a JSON array, not an object, also throws JSONException.
            return new JSONObject(response.body().string());
        }
    }
}
