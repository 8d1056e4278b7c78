/*
 * Shows the home area's recent entries as a pull-to-refresh list and adds an optional popup menu
 * for related areas and church contact actions. When a load completes with a count of zero, the
 * About Us and Services areas are looked up on the church and the menu is invalidated.
 * onCreateOptionsMenu then rebuilds the menu from those fields and the church settings, and
 * selections are forwarded to owner. The fragment also keeps a banner width, refreshed on each
 * resume, and a prayer wall view model that lives from view creation to destroy.
 */
package com.vallenor.library.features.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.Config;
import com.vallenor.library.R;
import com.vallenor.library.area.AboutUsArea;
import com.vallenor.library.area.HomeArea;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.prayerwall.PrayerWallViewModel;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.util.StringUtils;

public class NewsFeedFragment extends AbstractPullToRefreshListAreaFragment<RecentEntry, HomeArea, NewsFeedFragment, NewsFeedItemHolder> {
    private static final String TAG = NewsFeedFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private AboutUsArea aboutUsArea;
    private ServicesArea servicesArea;
    private int screenWidth;

    public  PrayerWallViewModel prayerWallViewModel;


    public static NewsFeedFragment newInstance(Bundle extras) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        fragment.setArguments(extras);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }


    public NewsFeedFragment() {

    }

    @Override
    protected NewsFeedAdapter createAdapter(Bundle savedInstanceState) {
        return new NewsFeedAdapter(this, getChurch());
    }


    /**
     * Holds the banner view width computed in onResume; it is 0 until the first resume.
     */
    public int getScreenWidth() {
        return screenWidth;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Without a church, or with popup options turned off, nothing is inflated and the fragment
        // adds no menu items.
        if (getChurch() == null) {
            return;
        }

        if (!getChurch().isRecentActShowPopupOptions()) {
            return;
        }

        // Inflate popup menu for Home Area
        inflater.inflate(R.menu.menu_home, menu);
        // All five items live in the submenu of mainMenu, so they are looked up there rather than
        // in menu.
        SubMenu mainMenu = menu.findItem(R.id.mainMenu).getSubMenu();

        MenuItem aboutUsMenuItem    = mainMenu.findItem(R.id.menu_home_about_us);
        MenuItem servicesMenuItem   = mainMenu.findItem(R.id.menu_home_services);
        MenuItem emailUsMenuItem    = mainMenu.findItem(R.id.menu_home_email_us);
        MenuItem websiteMenuItem    = mainMenu.findItem(R.id.menu_home_web);
        MenuItem directionMenuItem  = mainMenu.findItem(R.id.menu_home_direction);

        // Set About Us menu item
        if (aboutUsArea != null) {
            aboutUsMenuItem.setTitle(aboutUsArea.getTitle());
            aboutUsArea.getIcon().setAsSubMenuIcon(getChurch(), aboutUsMenuItem);
        } else {
            aboutUsMenuItem.setVisible(false);
        }


        // SERVICES menu
        if (servicesArea != null && getChurch().isDisplayServices()) {
            servicesMenuItem.setTitle(servicesArea.getTitle());
            servicesArea.getIcon().setAsSubMenuIcon(getChurch(), servicesMenuItem);
        } else {
            servicesMenuItem.setVisible(false);
        }

        // POPUP Menu specifics items only show if About Us is present
        if (aboutUsArea != null) {
            // email us
            if (StringUtils.isNotBlank(getChurch().getEmail())) {
                AboutUsArea.EMAIL_US_AREA_ICON.setAsSubMenuIcon(getChurch(), emailUsMenuItem);
            } else {
                emailUsMenuItem.setVisible(false);
            }

            // visit website
            if (StringUtils.isNotBlank(getChurch().getWebsite())) {
                AboutUsArea.VISIT_WEBSITE_AREA_ICON.setAsSubMenuIcon(getChurch(), websiteMenuItem);
            } else {
                websiteMenuItem.setVisible(false);
            }

            // direction
            if (getChurch().getLatLng() != null && !getChurch().isNoPhysicalAddress()) {
                AboutUsArea.DIRECTION_AREA_ICON.setAsSubMenuIcon(getChurch(), directionMenuItem);
            } else {
                directionMenuItem.setVisible(false);
            }
        } else {
            emailUsMenuItem.setVisible(false);
            websiteMenuItem.setVisible(false);
            directionMenuItem.setVisible(false);
        }
    }



    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState);

        // Item heights can vary with their content, so the list size is not treated as fixed, and
        // up to 16 off-screen item views are kept for reuse without rebinding.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemViewCacheSize(16);

        // Scoped to this fragment, so the same instance is kept across configuration changes and
        // cleared only when the fragment is finally destroyed.
        prayerWallViewModel = new ViewModelProvider(this).get(PrayerWallViewModel.class);

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the public reference makes any read after destroy see null.
        prayerWallViewModel = null;
    }


    /**
     * Refresh the home menu areas after the first page of items is loaded
     */
    @Override
    public void onItemsLoadComplete(boolean successful, int count) {
        super.onItemsLoadComplete(successful, count);

        if (getChurch() == null) return;

        // Only a completion reporting zero items resets the cached image heights and the menu
        // areas; a load with count 20, for example, leaves them as they were.
        if (count == 0) {
            ((NewsFeedAdapter)mAdapter).flushImageHeightSize();

            aboutUsArea   = (AboutUsArea) getChurch().getAreaByType("aboutus");
            servicesArea  =  (ServicesArea) getChurch().getAreaByType("services");

            // The menu is kept only when at least one of the two areas exists, and invalidating
            // makes the host call onCreateOptionsMenu again with the fields just set.
            setHasOptionsMenu(aboutUsArea != null || servicesArea != null);
            owner.invalidateOptionsMenu();
        }
    }


    /**
     * Handle selection in the home pop up menu
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each handled action passes null to owner and reports the item as consumed; any other id
        // falls through to the superclass.
        if (item.getItemId() == R.id.menu_home_about_us) {
            owner.selectArea(aboutUsArea, null);
            return true;
        } else if (item.getItemId() == R.id.menu_home_services) {
            owner.selectArea(servicesArea, null);
            return true;
        } else if (item.getItemId() == R.id.menu_home_email_us) {
            owner.sendChurchEmail(null);
            return true;
        } else if (item.getItemId() == R.id.menu_home_web) {
            owner.visitChurchWebsite(null);
            return true;
        } else if (item.getItemId() == R.id.menu_home_direction) {
            owner.openChurchDirectionMap(null);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume so the width follows the current window size.
        screenWidth = Config.getBannerViewWidth(owner);
    }
}
