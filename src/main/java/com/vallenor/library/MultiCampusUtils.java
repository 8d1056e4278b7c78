/*
 * Holds the campus picker used by church screens. Dialog positions map one-to-one to indices in
 * church.getMembers(), which is how a tap finds its campus.
 */
package com.vallenor.library;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.vallenor.library.model.Church;

import java.util.List;

public class MultiCampusUtils {

    /**
     * Lists the church's campuses; choosing one marks the church as set up and opens that campus.
     */
    public void openMembersDialog(Activity activity, Church church, boolean cancelable) {
        List<Church> members = church.getMembers();
        // Names are copied in list order, so the dialog's which index is also the members index;
        // an empty list gives an empty dialog.
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.multicampus_members_title)
                .setCancelable(cancelable)
                .setItems(names, (dialog, which) -> {
                    church.setInitializedMulticampus();
                    LibAbstractActivity.goChurch(activity, members.get(which));
                    // Finishing after starting the campus leaves the campus screen in place of the
                    // current one.
                    activity.finish();
                })
                .show();
    }
}
