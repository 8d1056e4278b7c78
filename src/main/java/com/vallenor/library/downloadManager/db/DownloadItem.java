/*
 * A Room entity for one download, keyed by its URL. Its fields are final, so Room fills them
 * through the constructor, whose parameter names match them. The stored status is a plain int.
 * getStatusIconAndLabel compares it with the values of the Fetch Status enum and wraps the chosen
 * glyph in StatusData for display.
 */
package com.vallenor.library.downloadManager.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.tonyodev.fetch2.Status;

/**
 * A file downloaded for an item of a feed area. downloadStatus holds the downloader's status value.
 */
@Entity
public class DownloadItem {
    /**
     * The URL is the primary key, so there is at most one row per URL.
     */
    @PrimaryKey
    @NonNull
    private final String url;
    private final String areaId;
    private final String itemId;
    private final String title;
    private final String file;
    /**
     * This holds Status.getValue() rather than the enum, so every comparison below goes through
     * getValue().
     */
    private final int downloadStatus;
    private final long size;
    private final long downloadedBytes;

    public DownloadItem(@NonNull String url, String areaId, String itemId, String title, String file,
                        int downloadStatus, long size, long downloadedBytes) {
        this.url = url;
        this.areaId = areaId;
        this.itemId = itemId;
        this.title = title;
        this.file = file;
        this.downloadStatus = downloadStatus;
        this.size = size;
        this.downloadedBytes = downloadedBytes;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Font Awesome glyphs: a check when complete, a pause sign when paused, a warning otherwise.
     */
    @Ignore
    public StatusData getStatusIconAndLabel() {
        // For example, a row saved while downloading holds the value of DOWNLOADING. It matches
        // neither test and falls through to the last return.
        if (downloadStatus == Status.COMPLETED.getValue()) {
            return new StatusData("\uf00c");
        } else if (downloadStatus == Status.PAUSED.getValue()) {
            return new StatusData("\uf04c");
        }
        return new StatusData("\uf071");
    }

    /**
     * The constructor is package-private, so only code in this package creates StatusData
     * instances.
     */
    public static class StatusData {
        public final CharSequence iconString;

        StatusData(CharSequence iconString) {
            this.iconString = iconString;
        }
    }
}
