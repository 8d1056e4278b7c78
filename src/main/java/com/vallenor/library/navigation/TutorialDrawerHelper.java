package com.vallenor.library.navigation;

import android.content.SharedPreferences;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;

/**
 * The areas drawer, opened by itself with a hint the first time a church is shown, to teach where
 * the areas are. It opens after the first area is selected, which closes the drawer.
 */
public class TutorialDrawerHelper extends AreasDrawerHelper {

    public final static int LAYOUT_RES_ID = R.layout.activity_church_tutorial_drawer;
    private static final String TUTORIAL_DONE_KEY = "com.vallenor.library.TUTORIAL_DONE_";

    private final ChurchActivity owner;

    public TutorialDrawerHelper(ChurchActivity owner, NavigationManager manager) {
        super(owner, manager);
        this.owner = owner;
    }

    @Override
    public void setChurch(Church church) {
        super.setChurch(church);
        if (church == null) return;
        SharedPreferences settings = LibApplication.getInstance().getSettings();
        View hint = owner.findViewById(R.id.tutorial_hint);
        if (settings.getBoolean(TUTORIAL_DONE_KEY + church.getId(), false)) {
            hint.setVisibility(View.GONE);
        } else {
            settings.edit().putBoolean(TUTORIAL_DONE_KEY + church.getId(), true).apply();
            hint.setVisibility(View.VISIBLE);
            DrawerLayout drawer = owner.findViewById(R.id.drawer_layout);
            drawer.post(() -> drawer.openDrawer(GravityCompat.START));
        }
    }
}
