/*
 * Runs a navigation drawer for a church activity. It hooks an ActionBarDrawerToggle to the
 * layout's drawer, fills a ListView with the church's first-level areas, and sends drawer clicks
 * and toolbar menu actions (settings, inbox, up) back to the owning activity. setChurch must run
 * before the list is built, an area is highlighted or a row is clicked, because those paths read
 * the mChurch and mDrawerAreas it sets. Opening or closing the drawer swaps the toolbar title,
 * hides or shows the current fragment's menu, and invalidates the options menu. That makes
 * onPrepareOptionsMenu show the settings and inbox items only while the drawer is open, with a
 * count badge on the inbox.
 */
package com.vallenor.library.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AlertsArea;
import com.vallenor.library.area.SettingsArea;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;
import com.vallenor.library.util.ColorUtil;
import com.vallenor.library.util.ThemeHelper;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

import java.util.ArrayList;
import java.util.List;

public class AreasDrawerHelper implements NavigationHelper {

    private static final String TAG = "AreasDrawerHelper";
    public final static int LAYOUT_RES_ID = R.layout.activity_church_drawer;
    private final static boolean DEBUG = false;
    private final DrawerLayout mDrawerLayout;
    private final ActionBarDrawerToggle mDrawerToggle;
    private final View mDrawer;
    private final ListView mDrawerList;
    private final ChurchActivity owner;
    private final LibApplication mApplication;
    private List<AbstractArea> mDrawerAreas;
    private SettingsArea settingsArea;
    private AlertsArea alertsArea;
    private Church mChurch;
    private BadgeDrawable alertsBadge;
    /**
     * Area index saved when the drawer opens. On close it is compared with the current index to
     * decide whether the area title is restored.
     */
    private int mClosedDrawerSelectedArea;
    /**
     * Set only by the toggle callbacks below, and read by onBackPressed.
     */
    private boolean isDrawerOpen = false;

    public AreasDrawerHelper(final ChurchActivity owner, NavigationManager manager) {
        mApplication = (LibApplication) owner.getApplication();

        this.owner = owner;

        // The owner's content must contain drawer_layout, left_drawer and left_drawer_list,
        // because each is looked up here and used without a null check.
        mDrawerLayout = owner.findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(owner, mDrawerLayout, owner.getToolbar(), R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                // Before setChurch has run, closing is ignored completely and isDrawerOpen keeps
                // its old value.
                if (mChurch == null) return;

                isDrawerOpen = false;
                // The current area's title comes back only if the area index is unchanged since
                // the drawer opened. Otherwise the title is left as it is.
                if (mClosedDrawerSelectedArea == owner.getCurrentAreaIndex())
                    owner.setTitle(owner.getCurrentArea());
                AbstractFragment fragment = (AbstractFragment) owner.getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (fragment != null) {
                    // Undoes the menu hiding done in onDrawerOpened.
                    fragment.setMenuVisibility(true);
                }
                owner.getToolbar().showToolbarTitle();
                // Makes onPrepareOptionsMenu run again, so the settings and inbox items are hidden
                // now that the drawer is closed.
                owner.invalidateOptionsMenu();

            }

            @Override
            public void onDrawerOpened(View view) {
                if (mChurch == null) return;
                isDrawerOpen = true;
                // Saved for the comparison in onDrawerClosed.
                mClosedDrawerSelectedArea = owner.getCurrentAreaIndex();
                owner.setTitle(mChurch.getHomeArea().getLongTitle());
                AbstractFragment fragment = (AbstractFragment) owner.getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                }

                owner.getToolbar().hideToolbarTitle();
                owner.invalidateOptionsMenu();

            }
        };

        // Registering the toggle as a listener is what delivers the open and close callbacks above
        // and animates the indicator.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.setDrawerIndicatorEnabled(true);

        this.mDrawer = owner.findViewById(R.id.left_drawer);
        this.mDrawerList = mDrawer.findViewById(R.id.left_drawer_list);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawer);
    }

    /**
     * Keeps the church's area order and filters on isFirstLevelMenu. Requires a non-null mChurch.
     */
    protected ArrayList<AbstractArea> getFirstLevelAreas() {
        ArrayList<AbstractArea> areas = new ArrayList<>();
        for (AbstractArea area : mChurch.getAreas()) {
            if (area.isFirstLevelMenu()) {
                areas.add(area);
            }
        }
        return areas;
    }

    @Override
    public Church getChurch() {
        return mChurch;
    }

    @Override
    public void highlightArea(AbstractArea area) {
        // Areas that are not in the drawer, such as sub-areas, give -1 and leave the checked row
        // unchanged. The chosen row is scrolled to 100dp below the top of the list.
        int position = mDrawerAreas.indexOf(area);
        if (position > -1) {
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelectionFromTop(position, (int) ThemeHelper.dipToPixels(100));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open drawer and reports the event as consumed. Otherwise it returns false
        // and the caller handles it.
        if (isDrawerOpen) {
            closeDrawer();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        owner.getMenuInflater().inflate(R.menu.menu_church_drawer, menu);

        if (settingsArea != null)
            settingsArea.getIcon().setAsMenuIcon(mChurch, menu.findItem(R.id.menu_church_drawer_settings));

        // A new badge is made each time the menu is created, capped at 3 characters. With no
        // alerts area, the inbox item is hidden here and stays hidden in onPrepareOptionsMenu.
        if (alertsArea != null) {
            alertsBadge = BadgeDrawable.create(owner);
            alertsBadge.setMaxCharacterCount(3);
        } else
            menu.findItem(R.id.menu_church_drawer_inbox).setVisible(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the item first. If it consumes it, for example a tap on the drawer icon,
        // this returns true. Ids not matched below return false.
        if (mDrawerToggle != null && !mDrawerToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_church_drawer_settings)
                owner.selectTopSubArea(settingsArea, null);
            else if (item.getItemId() == R.id.menu_church_drawer_inbox)
                owner.selectTopSubArea(alertsArea, null);
            else if (item.getItemId() == android.R.id.home)
                // the up arrow, shown instead of the drawer indicator over a sub-area
                owner.onBackPressed();
            else
                return false;
        }
        return true;

    }

    @Override
    public void onPostCreate() {
        // Sync is handed to DrawerSync here. The Bundle overload below syncs the toggle directly.
        DrawerSync.syncDrawer(this);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reads the open state from the layout instead of isDrawerOpen, so it is also correct
        // before any open or close callback has fired.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawer);
        menu.findItem(R.id.menu_church_drawer_settings).setVisible(settingsArea != null && drawerOpen);
        menu.findItem(R.id.menu_church_drawer_inbox).setVisible(alertsArea != null && drawerOpen);

        if (alertsArea != null) {
            // The count is kept per church id. alertsBadge must already exist from
            // onCreateOptionsMenu when alertsArea is set.
            int badget = mApplication.getBadgetCount(getChurch().getId());

            if (badget > 0) {
                // a badge without a number is not attached yet
                if (!alertsBadge.hasNumber()) {
                    BadgeUtils.attachBadgeDrawable(alertsBadge, owner.getToolbar(), R.id.menu_church_drawer_inbox);
                }
                alertsBadge.setNumber(badget);
            } else if (alertsBadge.hasNumber()) {
                alertsBadge.clearNumber();
                BadgeUtils.detachBadgeDrawable(alertsBadge, owner.getToolbar(), R.id.menu_church_drawer_inbox);
            }

        }
    }

    @Override
    public void refreshChurch(Church church) {
        // An updated church brings new areas: the list is rebuilt for them, keeping the current
        // area's title and row. Otherwise only the arrow is recolored.
        if (church != mChurch) {
            setChurch(church);
            owner.setTitle(owner.getCurrentArea());
            if (owner.getCurrentArea() != null) highlightArea(owner.getCurrentArea());
        }
        // church must be non-null, because the arrow is recolored from it even when it is the same
        // object as mChurch.
        mDrawerToggle.getDrawerArrowDrawable().setColor(church.getThemeComplementaryColor());
    }

    @Override
    public void setChurch(Church church) {
        this.mChurch = church;

        // A null church only clears the adapter. settingsArea and alertsArea keep their previous
        // values.
        if (mChurch != null) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(mChurch.getThemeComplementaryColor());
            // The casts assume the "settings" and "alert" areas are those subclasses.
            settingsArea = (SettingsArea) mChurch.getAreaByType("settings");
            alertsArea = (AlertsArea) mChurch.getAreaByType("alert");

            owner.setupToolBar();
            mDrawerAreas = getFirstLevelAreas();
            // The adapter and mDrawerAreas share one list, so list positions match indexes in
            // mDrawerAreas for highlighting and clicks.
            DrawerListAdapter adapter = new DrawerListAdapter(owner, R.layout.listitem_church_drawer, mDrawerAreas);
            mDrawerList.setAdapter(adapter);

            mDrawerList.setBackgroundColor(ColorUtil.setAlpha(mChurch.getTabBarBackgroundColor(), 0.2f));
            // Shows the home area title after a rebuild. refreshChurch then overrides it with the
            // current area.
            owner.setTitle(mChurch.getHomeArea());
        } else if (mDrawerList != null)
            mDrawerList.setAdapter(null);
    }

    @Override
    public void setupDisplayHomeUp() {
        // The drawer indicator is turned off before setUpIndicator and on again only after it.
        // syncState then redraws the toggle for the new mode.
        boolean displayHomeUp = owner.shouldDisplayHomeUp();

        if (mDrawerToggle != null && displayHomeUp)
            mDrawerToggle.setDrawerIndicatorEnabled(false);

        owner.setUpIndicator(displayHomeUp);

        if (mDrawerToggle != null && !displayHomeUp)
            mDrawerToggle.setDrawerIndicatorEnabled(true);

        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    /**
     * Row views cached as the row's tag, so a recycled row skips the findViewById lookups.
     */
    static class MyHolder {
        ImageView logo = null;
        TextView badge = null;
        TextView title = null;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Positions in the list map directly to mDrawerAreas, because both come from the same
            // list.
            AbstractArea area = mDrawerAreas.get(position);
            owner.selectArea(area, null);
        }
    }

    private class DrawerListAdapter extends ArrayAdapter<AbstractArea> {
        private final LayoutInflater inflater;

        DrawerListAdapter(Context context, int resource, List<AbstractArea> list) {
            super(context, resource, list);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            // Replaced by the tag when a row is recycled, so this fresh holder only matters on
            // inflation.
            MyHolder holder = new MyHolder();

            if (convertView == null) {

                view = inflater.inflate(R.layout.listitem_church_drawer, parent, false);

                holder.logo = view.findViewById(R.id.logo);
                holder.badge = view.findViewById(R.id.badget);

                holder.title = view.findViewById(R.id.title);
                // The color filter is applied only when a row is inflated, not on each bind.
                holder.logo.setColorFilter(mChurch.getTabBarIconColorFilter());
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyHolder) view.getTag();
            }

            final AbstractArea item = getItem(position);

            holder.logo.setImageDrawable(item.getIcon().getDrawable(Icon.SIZE.DRAWER_ITEM));
            // The badge view is hidden on every bind, so drawer rows never show a count.
            holder.badge.setVisibility(View.GONE);
            holder.title.setText(item.getShortTitle());


            return view;
        }

    }

}
