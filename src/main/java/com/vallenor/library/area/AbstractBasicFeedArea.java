/*
 * Downloads an area's feed on a shared background pool, turns each JSON item into an Entry through
 * the subclass's createEntry, and reports progress through a LiveData of network status.
 * loadEntriesAsync posts RUNNING. The worker then fetches getFeedUrl, replaces the entry list in
 * one assignment, marks the area loaded, calls onEntriesLoaded and posts SUCCESS. An HTTP or JSON
 * failure posts FAILED and leaves the previous entries in place. Readers on other threads see the
 * list through volatile fields.
 */
package com.vallenor.library.area;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;
import com.vallenor.library.repository.HttpClientFactory;
import com.vallenor.library.util.NetworkState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A feed area whose entries come from a JSON feed on the church server: {"entries": [...]}.
 */
public abstract class AbstractBasicFeedArea extends AbstractFeedArea {
    /**
     * Bundle key for the id of the entry to show, resolved through getEntryById.
     */
    public static final String XTRA_ENTRY_ID = "com.vallenor.XTRA_ENTRY_ID";
    /**
     * One cached pool shared by all feed areas; each load takes a pooled thread, which is reused
     * once idle.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    /**
     * Written with postValue because the worker thread sets it.
     */
    private final MutableLiveData<NetworkState.Status> networkStatusLiveData = new MutableLiveData<>();
    /**
     * This class replaces the list whole and never changes it in place, so a reader iterating it
     * is not disturbed by a load.
     */
    private volatile List<Entry> entries = Collections.emptyList();
    private volatile boolean loaded;

    public AbstractBasicFeedArea(Church church, JSONObject json) {
        super(church, json);
    }

    protected abstract Entry createEntry(JSONObject json);

    protected void onEntriesLoaded() {
    }

    /**
     * Default address: the server URL resource, then feeds/<church id>/<area id>.json. For church
     * c1 and area blog this ends in feeds/c1/blog.json. Alerts and home override it.
     */
    protected String getFeedUrl(Context context) {
        return context.getString(R.string.church_server_url) + "feeds/" + church.getId() + "/" + getId() + ".json";
    }

    public LiveData<NetworkState.Status> getNetworkStatusLiveData() {
        return networkStatusLiveData;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntriesCount() {
        return entries.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void clearEntries() {
        entries = Collections.emptyList();
        loaded = false;
    }

    @Override
    public Entry getEntryById(String id) {
        // Linear search; returns null when no entry has that id, including before the first load.
        for (Entry entry : entries) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    public void loadEntriesAsync() {
        // Posted before the work is queued, so observers see RUNNING ahead of the result.
        networkStatusLiveData.postValue(NetworkState.Status.RUNNING);
        executor.execute(this::loadEntries);
    }

    private void loadEntries() {
        Request request = new Request.Builder().url(getFeedUrl(LibApplication.getInstance())).build();
        try (Response response = HttpClientFactory.getClient().newCall(request).execute()) {
            // An HTTP error status takes the same FAILED path as a network error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The whole body is parsed; a missing entries array throws JSONException and fails the
            // load.
            JSONArray array = new JSONObject(response.body().string()).getJSONArray("entries");
            List<Entry> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(createEntry(array.getJSONObject(i)));
            }
            // The list is built in full before it is assigned, so a half-parsed feed never becomes
            // visible.
            entries = list;
            loaded = true;
            // Runs on the worker thread after entries and loaded are set, so subclasses see the
            // new list.
            onEntriesLoaded();
            networkStatusLiveData.postValue(NetworkState.Status.SUCCESS);
        } catch (IOException | JSONException e) {
            networkStatusLiveData.postValue(NetworkState.Status.FAILED);
        }
    }
}
