/*
 * Room access to download records: a live list sorted by title, inserts that overwrite the row
 * with the same URL, and deletes that match rows by their URL key.
 */
package com.vallenor.library.downloadManager.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DownloadItemDao {
    @Query("SELECT * FROM DownloadItem ORDER BY title")
    LiveData<List<DownloadItem>> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownloadItem... items);

    @Delete
    void delete(DownloadItem... items);
}
