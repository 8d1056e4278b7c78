package com.vallenor.library.model;

import org.json.JSONObject;

/**
 * One alert of an alerts area. Its read and archived state is kept on the device, not in the feed.
 */
public class Alert extends Entry {
    private final String areaId;
    private boolean read;
    private boolean archived;

    public Alert(Church church, String areaId, JSONObject json) {
        super(church, json);
        this.areaId = areaId;
    }

    public String getAreaId() {
        return areaId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
