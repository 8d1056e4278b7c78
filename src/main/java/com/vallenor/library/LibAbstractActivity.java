/*
 * Base activity for church screens that resolves which church to show and observes the shared
 * church LiveData. It keeps the church, current area, toolbar and permission results in step.
 * Startup goes through initLibrary, which takes the church id from the intent or a resource
 * default and then starts loading. Each matching church reaches setChurch, which refreshes the UI
 * hook and then chooses the area: the one named in the intent, the one already shown, or the
 * church's default. The base selectArea only logs, so showing an area is left to setArea.
 */
package com.vallenor.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.navigation.NavigationManager;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.util.PermissionsUtils;
import com.vallenor.library.view.LibToolbar;
import com.vallenor.library.viewmodel.ChurchViewModel;

public abstract class LibAbstractActivity<A extends LibApplication> extends AppCompatActivity {

    /**
     * Intent extra with the id of the church to open; when it is absent, the default church id
     * resource is used.
     */
    public static final String XTRA_CHURCH_ID = "com.vallenor.XTRA_CHURCH_ID";

    protected A mApplication;
    protected Church mChurch;
    protected String mChurchId;
    protected NavigationManager mNavigationManager;
    protected ChurchViewModel mChurchModel;
    private AbstractArea mArea;
    private boolean areaFromIntent;
    private PermissionsUtils permissionsUtils;

    /**
     * Always starts ChurchActivity, whichever subclass calls it.
     */
    public static void goChurch(Context context, Church church) {
        context.startActivity(new Intent(context, ChurchActivity.class)
                .putExtra(XTRA_CHURCH_ID, church.getId()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A subclass that wants the intent's area overrides onCreate and calls
        // initLibrary(savedInstanceState, true) in place of super.onCreate, since initLibrary runs
        // AppCompatActivity.onCreate itself.
        initLibrary(savedInstanceState, false);
    }

    /**
     * With areaFromIntent the screen shows the area named by the intent's
     * NavigationManager.XTRA_AREA_ID instead of selecting one.
     */
    @SuppressWarnings("unchecked")
    protected void initLibrary(@Nullable Bundle savedInstanceState, boolean areaFromIntent) {
        super.onCreate(savedInstanceState);
        this.areaFromIntent = areaFromIntent;
        // Unchecked cast: the app's Application must be an A, or uses of mApplication fail with
        // ClassCastException.
        mApplication = (A) getApplication();
        mChurchId = getIntent().getStringExtra(XTRA_CHURCH_ID);
        if (mChurchId == null) {
            mChurchId = getString(R.string.default_church_id);
        }
        mNavigationManager = new NavigationManager(this);
        permissionsUtils = new PermissionsUtils(this);
        mChurchModel = ChurchRepository.getChurchViewModel();
        mChurchModel.getChurch().observe(this, church -> {
            // The view model is shared and may deliver another church; only null or a church with
            // mChurchId passes, and setChurch then ignores null.
            if (church == null || church.getId().equals(mChurchId)) {
                setChurch(church);
            }
        });
        // Loading starts after the observer is attached; LiveData also delivers any value it
        // already holds once this activity is started.
        mChurchModel.loadChurch(mChurchId);
    }

    public Church getChurch() {
        return mChurch;
    }

    public NavigationManager getNavigationManager() {
        return mNavigationManager;
    }

    /**
     * The areas are looked up again in the new church, so the current area is kept by id.
     */
    public void setChurch(Church church) {
        if (church == null) return;
        mChurch = church;
        mChurchId = church.getId();
        if (mArea != null) {
            // The area is looked up by id in the new church. If it is gone, mArea becomes null,
            // and without areaFromIntent the default area is then chosen below.
            mArea = church.getAreaById(mArea.getId());
        }
        // Runs with the new church and the re-resolved area already set, before any new area is
        // chosen.
        updateChurchUi();
        if (areaFromIntent) {
            // Re-read on every church update, so the intent's area is applied each time; an id
            // that is not found leaves the current area unchanged.
            AbstractArea area = church.getAreaById(getIntent().getStringExtra(NavigationManager.XTRA_AREA_ID));
            if (area != null) setArea(area);
        } else if (mArea == null) {
            selectInitialArea();
        }
    }

    public boolean shouldUpdateChurch(Church church) {
        // True when nothing is shown yet or the offered church was updated strictly later; equal
        // times give false.
        return mChurch == null || mChurch.getUpdated().before(church.getUpdated());
    }

    protected void updateChurchUi() {
    }

    /**
     * Selects the church's default area, if it has one.
     */
    protected boolean selectInitialArea() {
        // Requires mChurch to be set, so calling this before the first setChurch throws
        // NullPointerException.
        AbstractArea area = mChurch.getAreaById(mChurch.getDefaultAreaId());
        if (area == null) return false;
        selectArea(area.getId());
        return true;
    }

    public void selectArea(String areaId) {
        // The base version only logs and never calls setArea, so mArea stays as it was unless a
        // subclass sets it.
        Stats.logArea(mChurch, mChurch.getAreaById(areaId));
    }

    @Nullable
    public AbstractArea getCurrentArea() {
        return mArea;
    }

    public void setArea(@NonNull AbstractArea area) {
        mArea = area;
        // The up arrow follows the fragment back stack through shouldDisplayHomeUp, not the area
        // itself.
        setupDisplayHomeUp();
    }

    public void setTitle(AbstractArea area) {
        if (area != null) setTitle(area.getTitle());
    }

    public LibToolbar getToolbar() {
        // Null when the layout has no view with the toolbar id.
        return findViewById(R.id.toolbar);
    }

    public void setupToolBar() {
        LibToolbar toolbar = getToolbar();
        // Skipped until the layout has a toolbar and a church is loaded, so it must be called
        // again after setChurch to take the church's colours.
        if (toolbar == null || mChurch == null) return;
        toolbar.setBackgroundColor(mChurch.getNavBarColor());
        toolbar.setTitleTextColor(mChurch.getNavBarComplementaryColor());
        setSupportActionBar(toolbar);
    }

    public boolean shouldDisplayHomeUp() {
        // Up is shown only while fragments are on the back stack; for example, one entry gives
        // true and none gives false.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    public void setupDisplayHomeUp() {
        setUpIndicator(shouldDisplayHomeUp());
    }

    public void setUpIndicator() {
        setUpIndicator(true);
    }

    public void setUpIndicator(boolean displayHomeUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeUp);
        }
    }

    public void setToolbarProgressBarIndeterminateVisibility(boolean visible) {
        // The progress view is optional in layouts; without it the call does nothing.
        View progress = findViewById(R.id.toolbar_progress);
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isActivityResumed() {
        // A started but not resumed screen gives false.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public View getRootLayout() {
        return findViewById(android.R.id.content);
    }

    public void showDialog(AlertDialog.Builder builder) {
        // No dialog is shown on a finishing activity, whose window may already be going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    public void warningToast(@StringRes int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void errorToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A screen without areas opens only web addresses, in the external browser.
     */
    public void handleClick(@NonNull ClickTarget target) {
        // Any other target type does nothing in this base version.
        if (target.getGotoItemType() == ClickTarget.GOTOITEMTYPE.WebUrl) {
            new CustomTabs().openUrl(this, target.getGotoUrl());
        }
    }

    /**
     * The area's fragment handles Back first.
     */
    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that returns true has consumed Back, so the activity neither pops its stack
        // nor finishes.
        if (content instanceof AbstractFragment && ((AbstractFragment<?, ?>) content).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public PermissionsUtils getPermissionsUtils() {
        return permissionsUtils;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on after the framework's handling, so PermissionsUtils sees each
        // result with its request code.
        permissionsUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
