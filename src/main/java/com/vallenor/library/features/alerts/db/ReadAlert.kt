/*
 * Stores the read and archived flags of one alert per church id. The composite key allows one row
 * for each pair of alert and church.
 */
package com.vallenor.library.features.alerts.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "ReadAlert", primaryKeys = ["alert_id", "church_id"])
class ReadAlert(
    @ColumnInfo(name = "alert_id") val alertId: String,
    @ColumnInfo(name = "church_id") val churchId: String,
    @ColumnInfo(name = "read", defaultValue = "1") var isRead: Boolean,
    @ColumnInfo(name = "archived", defaultValue = "0") var isArchived: Boolean
)
