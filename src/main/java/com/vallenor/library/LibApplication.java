/*
 * Application subclass that creates the app-wide helpers once in onCreate and returns them through
 * getters. A static instance serves code that has no Context. onCreate registers the foreground
 * observer and Stats as activity lifecycle callbacks, fetches the push registration token on a
 * background thread and starts THubManager. The Room database is built lazily on first request.
 * The class also stores per-church badge counts in private preferences, announces them by local
 * broadcast, and offers a dialog and an audio setting used by church screens.
 */
package com.vallenor.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.vallenor.library.analytics.Stats;
import com.vallenor.library.database.LibDatabase;
import com.vallenor.library.features.alerts.AlertsNotificationUtils;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.notifications.FCMSession;
import com.vallenor.library.notifications.GcmServerUtilities;
import com.vallenor.library.repository.IOUtils;
import com.vallenor.library.viewmodel.UnreadAlertsViewModel;

public class LibApplication extends Application {

    public static final String BROADCAST_NEW_BADGET_ACTION = "com.vallenor.BROADCAST_NEW_BADGET_ACTION";
    public static final String XTRA_NEW_BADGET_CHURCH_ID = "com.vallenor.XTRA_NEW_BADGET_CHURCH_ID";
    public static final String XTRA_NEW_BADGET_COUNT = "com.vallenor.XTRA_NEW_BADGET_COUNT";
    /**
     * Prefix of each church's preference key; the church id is appended, e.g. the prefix followed
     * by "12".
     */
    private static final String BADGET_KEY = "com.vallenor.library.BADGET_";

    /**
     * Set in onCreate; it stays null until the application has been created.
     */
    private static LibApplication instance;

    private SharedPreferences settings;
    private IOUtils loader;
    private Stats stats;
    private AlertsNotificationUtils alertsNotificationUtils;
    private ApplicationLifecycleObserver applicationLifecycleObserver;
    private GcmServerUtilities gcmServerUtilities;
    private UnreadAlertsViewModel unreadAlertsViewModel;
    private LibDatabase database;
    private SettingsUtils settingsUtils;
    private MultiCampusUtils multiCampusUtils;
    private ChurchAreaBuilder churchAreaBuilder;

    public static LibApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so getInstance() returns this for everything constructed
        // below.
        instance = this;
        // Private preferences file named after the package; it holds the badge counts.
        settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        loader = new IOUtils();
        applicationLifecycleObserver = new ApplicationLifecycleObserver();
        // Registered before any activity can start, so the started-activity count begins from
        // zero.
        registerActivityLifecycleCallbacks(applicationLifecycleObserver);
        stats = new Stats(this);
        registerActivityLifecycleCallbacks(stats);
        alertsNotificationUtils = new AlertsNotificationUtils(this);
        gcmServerUtilities = new GcmServerUtilities(this);
        // Runs off the main thread and is not awaited; onCreate continues at once.
        new Thread(() -> FCMSession.getRegistrationToken(this)).start();
        unreadAlertsViewModel = new UnreadAlertsViewModel();
        settingsUtils = new SettingsUtils();
        multiCampusUtils = new MultiCampusUtils();
        churchAreaBuilder = new ChurchAreaBuilder();
        THubManager.INSTANCE.onCreate();
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public IOUtils getLoader() {
        return loader;
    }

    public Stats getStats() {
        return stats;
    }

    public AlertsNotificationUtils getAlertsNotificationUtils() {
        return alertsNotificationUtils;
    }

    public ApplicationLifecycleObserver getApplicationLifecycleObserver() {
        return applicationLifecycleObserver;
    }

    public GcmServerUtilities getGcmServerUtilities() {
        return gcmServerUtilities;
    }

    public UnreadAlertsViewModel getUnreadAlertsViewModel() {
        return unreadAlertsViewModel;
    }

    /**
     * Synchronized so that two threads asking at the same moment still build only one database.
     */
    public synchronized LibDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(this, LibDatabase.class, "library.db")
                    .addCallback(LibDatabase.MIGRATE_READ_ALERTS).build();
        }
        return database;
    }

    public SettingsUtils getSettingsUtils() {
        return settingsUtils;
    }

    public MultiCampusUtils getMultiCampusUtils() {
        return multiCampusUtils;
    }

    public ChurchAreaBuilder getChurchAreaBuilder() {
        return churchAreaBuilder;
    }

    /**
     * The church's app is switched off: the user can only leave.
     */
    public void showChurchOfflineDialog(Activity activity) {
        // Not cancelable, so Back and outside taps cannot dismiss it; OK finishes the calling
        // activity.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.church_offline_title)
                .setMessage(R.string.church_offline_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }

    /**
     * The volume keys drive the audio player's stream while the church screen is shown.
     */
    public void syncAudioPlayer(Activity activity) {
        // This only chooses which stream the volume keys adjust for this activity; it does not
        // start or stop playback.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public int getBadgetCount(String churchId) {
        // Returns 0 when no count has been stored for that church.
        return settings.getInt(BADGET_KEY + churchId, 0);
    }

    public void newBadgeCountBroadcastMessage(String churchId, int count) {
        // apply() writes to disk asynchronously, but the in-memory value updates at once, so a
        // receiver calling getBadgetCount sees the new count.
        settings.edit().putInt(BADGET_KEY + churchId, count).apply();
        // The local broadcast stays within the app process; receivers get the church id and count
        // as extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_NEW_BADGET_ACTION)
                .putExtra(XTRA_NEW_BADGET_CHURCH_ID, churchId)
                .putExtra(XTRA_NEW_BADGET_COUNT, count));
    }
}
