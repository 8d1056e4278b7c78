/*
 * Defines what an activity's navigation helper offers: the current church, refreshing it and
 * highlighting an area. Every lifecycle and menu hook has an empty default, and the boolean hooks
 * return false. An implementation therefore overrides only the hooks it handles.
 */
package com.vallenor.library.navigation;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;

public interface NavigationHelper {

    Church getChurch();

    void setChurch(Church church);

    void refreshChurch(Church church);

    void highlightArea(AbstractArea area);

    default void closeDrawer() {
    }

    default boolean onBackPressed() {
        return false;
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    default boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    default void onPostCreate() {
    }

    default void onPrepareOptionsMenu(Menu menu) {
    }

    default void setupDisplayHomeUp() {
    }
}
