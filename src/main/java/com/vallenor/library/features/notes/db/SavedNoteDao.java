/*
 * loadById returns the row for one URL, or null, and insert replaces any existing row with the
 * same URL.
 */
package com.vallenor.library.features.notes.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SavedNoteDao {
    @Query("SELECT * FROM saved_note WHERE url = :url")
    SavedNote loadById(String url);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SavedNote note);
}
