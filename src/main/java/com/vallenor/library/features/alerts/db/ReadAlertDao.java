/*
 * Room queries for per-church alert flags. Except for getAllByChurch, every lookup also matches
 * rows whose church id is '*', so such a row counts for every church.
 */
package com.vallenor.library.features.alerts.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReadAlertDao {
    /**
     * ORDER BY church_id = '*' puts false (0) before true (1). A row for the given church
     * therefore wins over a '*' row for the same alert.
     */
    @Query("SELECT * FROM ReadAlert WHERE alert_id = :alertId AND church_id IN (:churchId, '*') ORDER BY church_id = '*' LIMIT 1")
    ReadAlert loadById(String alertId, String churchId);

    /**
     * This query matches the exact church id only, so '*' rows are not returned.
     */
    @Query("SELECT * FROM ReadAlert WHERE church_id = :churchId")
    List<ReadAlert> getAllByChurch(String churchId);

    /**
     * DISTINCT is needed because one alert id can match both its church's row and a '*' row.
     */
    @Query("SELECT DISTINCT alert_id FROM ReadAlert WHERE church_id IN (:churchId, '*') AND archived = 1")
    List<String> getAllArchivedIdsByChurch(String churchId);

    @Query("SELECT DISTINCT alert_id FROM ReadAlert WHERE church_id IN (:churchId, '*') AND read = 1")
    List<String> getReadAllIdsByChurch(String churchId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ReadAlert... readAlerts);

    @Delete
    void delete(ReadAlert readAlert);

    @Query("DELETE FROM ReadAlert")
    void deleteAll();
}
