/*
 * Loads the church's alerts from the alerts URL and marks each one read or archived from the local
 * database while parsing. After each load it pushes the unread count to the app-wide unread-alerts
 * view model. Choosing the area shows AlertsFragment as the main content through the navigation
 * manager.
 */
package com.vallenor.library.area;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.features.alerts.AlertsFragment;
import com.vallenor.library.features.alerts.db.ReadAlert;
import com.vallenor.library.model.Alert;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;
import com.vallenor.library.navigation.NavigationManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The church's alerts, the messages also sent as push notifications. Which are read or archived
 * is kept on the device.
 */
public class AlertsArea extends AbstractBasicFeedArea {

    public AlertsArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        // Each alert is built and then merged with its stored ReadAlert row; an alert with no row
        // counts as unread and not archived.
        Alert alert = new Alert(church, getId(), json);
        // This database lookup runs on the feed's worker thread, once per alert.
        ReadAlert readAlert = LibApplication.getInstance().getAlertsNotificationUtils()
                .getAlertReadStatus(alert.getId(), church);
        alert.setRead(readAlert != null && readAlert.isRead());
        alert.setArchived(readAlert != null && readAlert.isArchived());
        return alert;
    }

    @Override
    protected String getFeedUrl(Context context) {
        // The URL comes from a string resource formatted with the church id, so the area id plays
        // no part in it.
        return context.getString(R.string.default_church_alerts_url, church.getId());
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        // Shown through the navigation manager with the area's id and a top animation.
        activity.getNavigationManager().showContentMainFragment(AlertsFragment::newInstance, extras, false,
                getId(), NavigationManager.FRAGMENT_ANIMATION.TOP);
    }

    @Override
    protected void onEntriesLoaded() {
        // Called on the worker thread after the list is replaced, so the count matches the new
        // entries.
        LibApplication.getInstance().getUnreadAlertsViewModel().setUnreadAlerts(getUnreadCount());
    }

    /**
     * Alerts neither read nor archived. It reads the database, so it runs off the main thread.
     */
    public int getUnreadCount() {
        // Archived ids are read again here, so an alert archived after parsing is still left out.
        List<String> archived = LibApplication.getInstance().getAlertsNotificationUtils()
                .getArchivedAlerts(church.getId());
        int count = 0;
        for (Entry entry : getEntries()) {
            // The cast holds because createEntry makes only Alert entries. Example: five alerts,
            // two read and one other archived, give 2.
            if (!((Alert) entry).isRead() && !archived.contains(entry.getId())) {
                count++;
            }
        }
        return count;
    }
}
