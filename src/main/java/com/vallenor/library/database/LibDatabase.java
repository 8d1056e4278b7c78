/*
 * Room database of download items, read alerts and saved notes, with one DAO per table. Its
 * callback copies read alerts from an old preference into the ReadAlert table when it is
 * registered at build time.
 */
package com.vallenor.library.database;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.vallenor.library.LibApplication;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.features.alerts.db.ReadAlert;
import com.vallenor.library.features.alerts.db.ReadAlertDao;
import com.vallenor.library.features.notes.db.SavedNote;
import com.vallenor.library.features.notes.db.SavedNoteDao;

/**
 * Schema version 1 with no exported schema; Room requires a higher version whenever these entity
 * classes change.
 */
@Database(entities = {DownloadItem.class, ReadAlert.class, SavedNote.class}, version = 1, exportSchema = false)
public abstract class LibDatabase extends RoomDatabase {
    public abstract DownloadItemDao downloadItemDao();

    public abstract ReadAlertDao readAlertDao();

    public abstract SavedNoteDao savedNoteDao();

    /**
     * On creation the read alerts of the old preference move into the ReadAlert table.
     */
    public static final Callback MIGRATE_READ_ALERTS = new Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            // Room calls onCreate only when the database is first created, not on later opens, so
            // the copy happens once.
            LibApplication app = LibApplication.getInstance();
            SharedPreferences.Editor editor = app.getSettings().edit();
            // The migration gets the editor, so its changes to the preferences are saved by the
            // single apply that follows.
            app.getAlertsNotificationUtils().migrateSettingToDb(db, app.getSettings(), editor);
            // apply saves the preference changes asynchronously.
            editor.apply();
        }
    };
}
