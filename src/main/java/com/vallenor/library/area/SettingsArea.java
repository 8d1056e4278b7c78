/*
 * Area that, when chosen, shows SettingsFragment as the main content through the navigation
 * manager, with a top animation and the area's id.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.features.settings.SettingsFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.navigation.NavigationManager;

import org.json.JSONObject;

public class SettingsArea extends AbstractArea {

    public SettingsArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        activity.getNavigationManager().showContentMainFragment(SettingsFragment::newInstance, extras, false,
                getId(), NavigationManager.FRAGMENT_ANIMATION.TOP);
    }
}
