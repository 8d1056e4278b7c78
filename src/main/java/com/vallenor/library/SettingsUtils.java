/*
 * Turns a boolean launch extra into a single OK dialog. A launching Intent must carry the public
 * key set to true to trigger it.
 */
package com.vallenor.library;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

public class SettingsUtils {

    public static final String XTRA_NOTIFICATION_GROUPS_UPDATED = "com.vallenor.XTRA_NOTIFICATION_GROUPS_UPDATED";

    /**
     * A launch from a "notification groups changed" message tells the user once.
     */
    public void checkNotificationGroupsUpdated(Activity activity, Intent intent) {
        if (intent != null && intent.getBooleanExtra(XTRA_NOTIFICATION_GROUPS_UPDATED, false)) {
            // The extra is removed before showing, so a second check of the same Intent object
            // finds nothing.
            intent.removeExtra(XTRA_NOTIFICATION_GROUPS_UPDATED);
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.notification_groups_updated_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
