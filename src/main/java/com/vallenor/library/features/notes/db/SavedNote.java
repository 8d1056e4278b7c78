package com.vallenor.library.features.notes.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The user's copy of a note, kept under the note's URL.
 */
@Entity(tableName = "saved_note")
public class SavedNote {
    @PrimaryKey
    @NonNull
    private final String url;
    private final String note;

    public SavedNote(@NonNull String url, String note) {
        this.url = url;
        this.note = note;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }
}
