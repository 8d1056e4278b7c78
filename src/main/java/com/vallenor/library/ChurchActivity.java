/*
 * Hosts one church's screen: it first shows a loading spinner, then, once updateChurchUi runs with
 * a loaded church, replaces the layout with one of three navigation helpers picked by the church's
 * menu type and wires up the user bottom sheet. Most area changes go through the private
 * selectArea, which asks the area for a fragment provider and passes it to the navigation manager,
 * or else lets the area activate itself. The bottom sheet holds login, sign-up and password
 * fragments tagged by BOTTOM_SHEET_TYPE. The sheet callback, back handling and
 * setBottomSheetFragment share those tags, and hiding the sheet clears them and opens any pending
 * area. previousSelectedAreaId is saved across recreation so the same area is reopened.
 */
package com.vallenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.area.AbstractFeedArea;
import com.vallenor.library.area.LinkArea;
import com.vallenor.library.externalapps.Email;
import com.vallenor.library.features.WebBrowserFragment;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment;
import com.vallenor.library.features.thub.ForgotPasswordFragment;
import com.vallenor.library.features.thub.OAuthWebFragment;
import com.vallenor.library.features.thub.SignUpFragment;
import com.vallenor.library.features.thub.UserPasswordFragment;
import com.vallenor.library.model.BlogEntry;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.Event;
import com.vallenor.library.model.FacebookPost;
import com.vallenor.library.model.InstagramPost;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.model.Tweet;
import com.vallenor.library.navigation.AreasDrawerHelper;
import com.vallenor.library.navigation.BottonMenuHelper;
import com.vallenor.library.navigation.NavigationHelper;
import com.vallenor.library.navigation.NavigationManager;
import com.vallenor.library.navigation.TutorialDrawerHelper;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.util.DeviceUtil;
import com.vallenor.library.util.ShareHelper;
import com.vallenor.library.util.ShowHideUtil;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.Utils;
import com.vallenor.library.view.SimpleCustomSnackbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

public class ChurchActivity extends LibAbstractActivity<LibApplication>
        implements PendingRequestsFragment.SupportsPendingRequestPanel {
    /**
     * Extras key holding an area id that afterSuccessfulLogin opens once the bottom sheet is
     * closed.
     */
    public static final String XTRA_AFTER_LOGIN = "com.vallenor.ChurchActivity.XTRA_AFTER_LOGIN";

    /**
     * Used both as an intent extra and as a saved-state key; in onCreate the saved-state value
     * overrides the intent value.
     */
    private static final String STATE_SELECTED_AREA = "com.vallenor.ChurchActivity.STATE_SELECTED_AREA";
    private static final String TAG = ChurchActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Last menu type applied to the layout. updateChurchUi compares it with the church's current
     * type to decide between rebuilding the layout and refreshing the existing helper.
     */
    private Church.MENU_TYPE mChurchMenuType;
    /**
     * Updated by setArea on every area change, written to saved state and read by
     * selectInitialArea to reopen the same area.
     */
    private String previousSelectedAreaId = null;
    /**
     * Null when the church has no message; showHomeMessagePanel then does nothing.
     */
    private ShowHideUtil churchMessageShowHideUtil;
    /**
     * Reset in onCreate and set in onStart, so the offline warning appears at most once per
     * activity instance.
     */
    private boolean noConnectionAlertShown;
    /**
     * Makes afterInitializationChecks run its work once per instance, even though it is called
     * from both onResume and updateChurchUi.
     */
    private boolean initializationDone = false;

    /**
     * Registered in onStart and unregistered in onStop, so badge updates only rebuild the menu
     * while the activity is started.
     */
    private final BroadcastReceiver mBroadcastBadgetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String church = intent.getStringExtra(LibApplication.XTRA_NEW_BADGET_CHURCH_ID);
            // Broadcasts for other churches are ignored. A missing church id extra never matches,
            // because equals returns false for null.
            if (mChurch != null && mChurch.getId().equals(church)) {
                invalidateOptionsMenu();
            }
        }
    };
    /**
     * Stays null until updateChurchUi finds the bottom sheet view in the chosen layout. The open
     * and close methods call it directly, so they expect that setup to have happened.
     */
    private BottomSheetBehavior userBottomSheetBehavior;
    /**
     * Set by refreshChurch and read by the next setChurch call, which shows an updated or
     * not-updated snackbar and then clears it.
     */
    private boolean refreshing;

    /**
     * Opens an email to the church's support address, with a subject formatted from the church id.
     */
    public final View.OnClickListener contactSupportOnCLickListener = view -> {
        Email.sendEmail(ChurchActivity.this, mChurch.getAppSupportEmail(),
                getString(R.string.contact_support_subject, mChurch.getId()), null, "ContactSupport", null);
    };

    public final View.OnClickListener rateAppOnStoreOnClickListener = view ->
            DeviceUtil.openStore(ChurchActivity.this, getPackageName());

    /**
     * Null while the loading layout is shown. Menu, back and configuration callbacks check for
     * null and fall back to the default activity behaviour.
     */
    protected NavigationHelper navigationHelper;
    /**
     * Fragment last placed by openUserBottomSheet. The sheet callback clears it when the sheet
     * hides, so the next open commits a fresh fragment.
     */
    private Fragment autheticationFragment;
    /**
     * Area waiting for the sheet to finish hiding; set by closeUserBottomSheetAndOpenArea and
     * consumed by the callback below.
     */
    private AbstractArea areaToOpenAfterClosingBotttonSheet;


    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Cleanup runs only when the sheet reaches hidden, not while it slides.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Read and cleared before selecting, so a later hide of the sheet does not
                        // open the same area again.
                        AbstractArea area = areaToOpenAfterClosingBotttonSheet;
                        areaToOpenAfterClosingBotttonSheet = null;
                        if (area != null) {
                            selectArea(area, null);
                        }

                        // Pops every tagged back stack entry, including the named one, so the
                        // sheet starts empty next time. Fragments added with a null type have no
                        // tag and are not on the back stack.
                        for (BOTTOM_SHEET_TYPE type : BOTTOM_SHEET_TYPE.values()) {
                            getSupportFragmentManager().popBackStackImmediate(type.name(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        autheticationFragment = null;
                        // The keyboard may still be up from a login or sign-up field in the sheet.
                        DeviceUtil.hideSoftKeyboard(ChurchActivity.this);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    //Unused
                }
            };

    /**
     * Returns true only when a fragment was shown. Reselecting the current first-level area, or an
     * area without a fragment, falls through to area.activate, and that call happens only once
     * some area is already selected.
     */
    private boolean selectArea(@NonNull AbstractArea area, @Nullable Bundle extras, boolean firstLevel,
                               @NonNull NavigationManager.FRAGMENT_ANIMATION animation) {
        // Read before setArea changes the current area; the first-level branch compares against
        // this value.
        int currentSelectIndex = getCurrentAreaIndex();
        if (mChurch == null) {
            return false;
        }

        if (navigationHelper != null) {
            navigationHelper.closeDrawer();
        }

        // An area not in the church's list is rejected without activation.
        int nextSelectIndex = mChurch.getAreas().indexOf(area);
        if (nextSelectIndex == -1) return false;
        showHomeMessagePanel(area);
        AbstractArea.FragmentProviderArea fragmentProviderArea = null;
        if (firstLevel) {
            // Example: with the area at index 2 showing, selecting index 2 again finds no
            // provider, so area.activate runs instead of a fragment reload.
            if (currentSelectIndex != nextSelectIndex) {
                if (area instanceof AbstractArea.OptionalFragmentProviderArea) {
                    if (((AbstractArea.OptionalFragmentProviderArea) area).hasFragment()) {
                        fragmentProviderArea = (AbstractArea.FragmentProviderArea) area;
                    }
                } else if (area instanceof AbstractArea.FragmentProviderArea) {
                    fragmentProviderArea = (AbstractArea.FragmentProviderArea) area;
                }
            }
        } else if (area instanceof AbstractFeedArea.ItemDetailFragmentProvider) {
            fragmentProviderArea = ((AbstractFeedArea.ItemDetailFragmentProvider) area)
                    .getItemDetailFragmentProvider(extras);
        }

        if (fragmentProviderArea != null) {
            setArea(area);
            mNavigationManager.showContentMainFragment(fragmentProviderArea, extras,
                    area.isFirstLevelMenu() && firstLevel
                    , area.getId(), animation);
            // After the manager has recorded the area's first level, which the bottom menu reads.
            highlightArea(area);
            return true;
        } else if (currentSelectIndex != -1) {
            area.activate(this, extras);
        }
        return false;
    }


    /**
     * Builds a calendar insert intent from the event. All-day events get the all-day flag instead
     * of an end time. For location, the church's first address line is used when the event is at
     * the home location and that line is not blank, otherwise the event's own address. Any
     * exception, such as having no app to handle the insert, is logged and not rethrown.
     */
    public void addEventToCalendar(@NonNull Event event) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime())
                    .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.getContentOrSummary());
            if (StringUtils.isNotBlank(event.getChurch().getEmail())) {
                intent.putExtra(Intent.EXTRA_EMAIL, event.getChurch().getEmail());
            }
            if (event.isAllDay()) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
            }
             if (event.isHomeLocation() && StringUtils.isNotBlank(event.getChurch().getAddress1())) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getChurch().getAddress1());
            } else if (StringUtils.isNotBlank(event.getAddress())) {
                 intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress());
             }
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs once both conditions hold, whichever comes last: the activity is reported resumed
     * (posted from onResume) or the church has loaded (end of updateChurchUi). Both checks read
     * the launch intent.
     */
    public void afterInitializationChecks() {
        if (!initializationDone && isActivityResumed() && mChurch != null) {
            initializationDone = true;
            mApplication.getSettingsUtils().checkNotificationGroupsUpdated(this, getIntent());
            mApplication.getAlertsNotificationUtils().processAlertNotification(this, getIntent());
        }
    }

    /**
     * Closes the sheet first, then opens the requested area, if any, with the right-slide
     * animation.
     */
    public void afterSuccessfulLogin(@Nullable Bundle extras) {

        String afterLoginAreaId = extras != null ?
                extras.getString(ChurchActivity.XTRA_AFTER_LOGIN) :
                null;
        closeUserBottomSheet();
        if (afterLoginAreaId != null) {
            selectRightSubArea(mChurch.getAreaById(afterLoginAreaId), null);
        }
    }

    public void closeUserBottomSheet() {
        closeUserBottomSheetAndOpenArea(null);
    }

    /**
     * Only records the area and hides the sheet. The area is opened later by the sheet callback
     * once the hidden state is reached, after the sheet's fragments are popped.
     */
    public void closeUserBottomSheetAndOpenArea(AbstractArea areaToOpenAfterClosingBotttonSheet) {
        this.areaToOpenAfterClosingBotttonSheet = areaToOpenAfterClosingBotttonSheet;
        userBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Returns -1 when there is no church, no current area, or the current area is not in the
     * church's list.
     */
    public int getCurrentAreaIndex() {
        return (mChurch == null || getCurrentArea() == null) ? -1 : mChurch.getAreas().indexOf(getCurrentArea());
    }

    /**
     * Returns null unless the church uses the tutorial drawer layout.
     */
    public TutorialDrawerHelper getTutorialDrawerHelper() {
        return navigationHelper instanceof TutorialDrawerHelper ? (TutorialDrawerHelper) navigationHelper : null;
    }

    public void highlightArea(@NonNull AbstractArea area) {
        if (navigationHelper != null) {
            navigationHelper.highlightArea(area);
        }
    }

    @Override
    public void onBackPressed() {
        // Order of back handling: the pending-requests panel first, then the bottom sheet if it is
        // visible, otherwise the navigation helper, and finally the default behaviour.
        if (PendingRequestsFragment.Companion.onBackPressed()) {
            return;
        }
        // While the sheet is visible, the navigation helper is not consulted, even if the sheet
        // does not handle the press.
        if (userBottomSheetBehavior != null && userBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            if (userBottomSheetOnBackPressed()) {
                return;
            }
        } else if (navigationHelper != null) {
            if (navigationHelper.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (navigationHelper != null) {
            navigationHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the loading layout is set here; the real layout is chosen later in updateChurchUi
        // from the church's menu type.
        super.onCreate(savedInstanceState);

        previousSelectedAreaId = getIntent().getStringExtra(STATE_SELECTED_AREA);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_AREA)) {
            previousSelectedAreaId = savedInstanceState.getString(STATE_SELECTED_AREA);
        }
        noConnectionAlertShown = false;

        setContentView(R.layout.activity_church_loading);
        ProgressBar progressBar = findViewById(R.id.waitSpinnerProgressBar);
        // mutate gives this bar its own drawable, so the light gray tint does not change other
        // users of the same resource.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.lightGray));
        progressBar.setProgressDrawable(drawable);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        if (navigationHelper != null) {
            navigationHelper.onCreateOptionsMenu(menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String churchId = intent.getStringExtra(XTRA_CHURCH_ID);
        // Ignored when no church is loaded yet or the intent names the same church. A different
        // church starts a fresh activity and finishes this one. Example: showing church "a" and
        // receiving "b" calls goChurch for "b", then finish.
        if (mChurchId == null || mChurchId.equals(churchId)) {
            return;
        }

        goChurch(this, ChurchRepository.createChurch(churchId));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The navigation helper gets the first chance at the item; the superclass handles it only
        // if the helper did not.
        boolean handled = navigationHelper != null ? navigationHelper.onOptionsItemSelected(item) : false;

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (navigationHelper != null) {
            navigationHelper.onPostCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle reports RESUMED only after onResume returns.
        getWindow().getDecorView().post(this::afterInitializationChecks);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (navigationHelper != null) {
            navigationHelper.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(STATE_SELECTED_AREA)) {
            previousSelectedAreaId = savedInstanceState.getString(STATE_SELECTED_AREA);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing is saved before the church loads, so a recreated activity then falls back to the
        // intent extra in onCreate.
        if (mChurch != null) {
            outState.putString(STATE_SELECTED_AREA, previousSelectedAreaId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before the offline early return so that the unregister in onStop
        // always has a matching register.
        if (isFinishing()) return;

        IntentFilter filter = new IntentFilter(LibApplication.BROADCAST_NEW_BADGET_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastBadgetsReceiver, filter);

        // On the first offline start, the warning is shown and the multicampus dialog is skipped
        // for that start.
        if (!DeviceUtil.isOnline(this) && !noConnectionAlertShown) {
            noConnectionAlertShown = true;
            warningToast(R.string.warning_no_connection);
            return;
        }

        // Churches whose multicampus setup is not finished ask the user to choose before the
        // screen proceeds.
        if (mChurch != null && !mChurch.isInitializedMulticampus()) {
            mApplication.getMultiCampusUtils().openMembersDialog(this, mChurch, false);
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastBadgetsReceiver);
        super.onStop();
    }


    /**
     * The open methods below only replace the sheet's content and its draggability; they do not
     * change the sheet's expanded or hidden state.
     */
    public void openCreateAccount(@Nullable Bundle extras) {
        setBottomSheetFragment(SignUpFragment.Companion.newInstance(extras),
                BOTTOM_SHEET_TYPE.SETUP_ACCOUNT, false);
        userBottomSheetBehavior.setDraggable(true);
    }

    public void openCreateAccount(@Nullable Bundle extras, @Nullable String enteredEmail, @Nullable
            String enteredFirstName, @Nullable String enteredLastName) {
        setBottomSheetFragment(SignUpFragment.Companion.newInstanceWithData(extras, enteredEmail, enteredFirstName, enteredLastName),
                BOTTOM_SHEET_TYPE.SETUP_ACCOUNT, false);
        userBottomSheetBehavior.setDraggable(true);
    }

    public void openDeleteUserAccount(@Nullable Bundle extras) {
        setBottomSheetFragment(UserPasswordFragment.Companion.newInstance(extras),
                BOTTOM_SHEET_TYPE.LOGIN, false);
        userBottomSheetBehavior.setDraggable(true);
    }

    /**
     * A null type means no tag, no custom animation and no back stack entry for the OAuth
     * fragment.
     */
    public void openFacebookLogin(@Nullable Bundle extras) {
        setBottomSheetFragment(OAuthWebFragment.newInstance(extras), null, false);
        userBottomSheetBehavior.setDraggable(true);
    }

    public void openFacebookLoginForSignUp(@Nullable Bundle extras) {
        setBottomSheetFragment(OAuthWebFragment.newInstance(extras, true), null, false);
        userBottomSheetBehavior.setDraggable(true);
    }

    public void openForgotPassword(@Nullable Bundle extras) {
        // The only open method that adds to the back stack. Its entry is named RESET_PASSWORD, so
        // the sheet callback pops it when the sheet hides.
        setBottomSheetFragment(ForgotPasswordFragment.Companion.newInstance(extras),
                BOTTOM_SHEET_TYPE.RESET_PASSWORD, true);
        userBottomSheetBehavior.setDraggable(true);
    }

    public void openUserBottomSheet(@NonNull Fragment fragment, @Nullable BOTTOM_SHEET_TYPE type,
                                    boolean addToBackStack, boolean isDraggable) {
        // Keeps the existing fragment when it is already an instance of the passed fragment's
        // class. Example: with a UserPasswordFragment showing, passing another one keeps the
        // first, and because it is already added no transaction runs.
        if (autheticationFragment == null ||
                !autheticationFragment.getClass().isInstance(fragment)) {
            autheticationFragment = fragment;
        }
        if (!autheticationFragment.isAdded()) {
            setBottomSheetFragment(autheticationFragment, type, addToBackStack);
        }
        userBottomSheetBehavior.setDraggable(isDraggable);
        // Expanding also closes the navigation drawer so the two do not overlap.
        if (userBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            userBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            navigationHelper.closeDrawer();
        }
    }

    public void openUserPasswordLogin(@Nullable Bundle extras) {
        setBottomSheetFragment(UserPasswordFragment.Companion.newInstance(extras),
                BOTTOM_SHEET_TYPE.LOGIN, false);
        userBottomSheetBehavior.setDraggable(true);
    }


    public void refreshChurch() {
        this.refreshing = true;
        // The result arrives through setChurch, which reads the refreshing flag.
        mChurchModel.refreshChurch();

    }

    @Override
    public void selectArea(String areaId) {
        // The superclass runs first; then the id is resolved to an area and selected as first
        // level with no animation.
        super.selectArea(areaId);
        AbstractArea area = mChurch.getAreaById(areaId);
        selectFirstLevelArea(area, null);
    }

    public boolean selectArea(@NonNull AbstractArea area, @Nullable Bundle extras) {
        return selectArea(area, extras, true, NavigationManager.FRAGMENT_ANIMATION.NONE);
    }

    public boolean selectAreaItem(@NonNull AbstractArea area, @NonNull Entry entry,
                                  @Nullable Bundle extras) {
        // Copies the caller's extras so adding the entry id does not change them; the detail
        // provider reads that id.
        Bundle itemExtras = extras != null ? new Bundle(extras) : new Bundle();
        itemExtras.putString(AbstractBasicFeedArea.XTRA_ENTRY_ID, entry.getId());
        return selectArea(area, itemExtras, false, NavigationManager.FRAGMENT_ANIMATION.RIGHT);

    }

    /**
     * An area target opens the area, an item target opens the item in its area when the area has
     * it loaded, and anything else opens its web address.
     */
    @Override
    public void handleClick(@NonNull ClickTarget target) {
        // Looked up for every target type because goUrl also uses the area when deciding on the
        // external browser.
        AbstractArea area = mChurch.getAreaById(target.getGotoAreaId());
        if (target.getGotoItemType() == ClickTarget.GOTOITEMTYPE.Area) {
            if (area != null) {
                selectRightSubArea(area, null);
            }
        } else if (target.getGotoItemType() == ClickTarget.GOTOITEMTYPE.AreaItem && area instanceof AbstractFeedArea
                && ((AbstractFeedArea) area).getEntryById(((Entry) target).getId()) != null) {
            selectAreaItem(area, (Entry) target, null);
        } else if (StringUtils.isNotBlank(target.getGotoUrl())) {
            goUrl(target.getGotoUrl(), null, area, null, target.isUseExternalBrowser());
        }
    }

    /**
     * Opens the address in the external browser when asked to or when the link rules want it,
     * else in the in-app browser on top of the current area.
     */
    public void goUrl(String url, @Nullable String areaId, @Nullable AbstractArea area,
                      @Nullable String title, boolean useExternalBrowser) {
        // Links are normalised before the external-browser check and before either browser opens
        // them.
        String fixedUrl = LinkArea.fixURls(url);
        if (useExternalBrowser || LinkArea.checkUseExternalBrowser(fixedUrl, area, mChurch)) {
            new CustomTabs().openUrl(this, fixedUrl);
            return;
        }
        // The in-app browser is never recorded as first level and slides in from the right. The
        // title is put into the fragment's arguments after construction.
        mNavigationManager.showContentMainFragment(args -> {
            WebBrowserFragment fragment = WebBrowserFragment.newInstance(fixedUrl, areaId);
            fragment.getArguments().putString(WebBrowserFragment.ARG_TITLE, title);
            return fragment;
        }, null, false, areaId, NavigationManager.FRAGMENT_ANIMATION.RIGHT);
    }

    public void sendChurchEmail(@Nullable View view) {
        Email.sendEmail(this, mChurch.getEmail(), getString(R.string.church_email_subject), null, "ChurchEmail", null);
    }

    public void visitChurchWebsite(@Nullable View view) {
        goUrl(mChurch.getWebsite(), null, null, mChurch.getName(), false);
    }

    public void openChurchDirectionMap(@Nullable View view) {
        Location location = mChurch.getLatLng();
        // Example: latitude 40.1, longitude -3.5 and name "St Mark" give
        // geo:0,0?q=40.1,-3.5(St%20Mark), a map search at that point with the name as a label.
        Uri uri = Uri.parse("geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude()
                + "(" + Uri.encode(mChurch.getName()) + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * These four entry points differ only in animation; first-level and from-bottom are identical,
     * and right and top add their slide.
     */
    public boolean selectFirstLevelArea(@NonNull AbstractArea area, @Nullable Bundle extras) {
        return selectArea(area, extras, true, NavigationManager.FRAGMENT_ANIMATION.NONE);
    }

    public boolean selectFirstLevelAreaFromBottom(@NonNull AbstractArea area, @Nullable Bundle extras) {
        return selectArea(area, extras, true, NavigationManager.FRAGMENT_ANIMATION.NONE);
    }

    public boolean selectRightSubArea(@NonNull AbstractArea area, @Nullable Bundle extras) {
        return selectArea(area, extras, true, NavigationManager.FRAGMENT_ANIMATION.RIGHT);
    }

    public boolean selectTopSubArea(@NonNull AbstractArea area, @Nullable Bundle extras) {
        return selectArea(area, extras, true, NavigationManager.FRAGMENT_ANIMATION.TOP);
    }

    @Override
    public void setArea(@NonNull AbstractArea area) {
        // Read before super.setArea replaces it, so a title is set only when the area really
        // changes.
        AbstractArea currentArea = getCurrentArea();
        boolean showAreaTitle = false;
        if (currentArea != area) {
            // Same fragment check as in selectArea: only areas that show a fragment put their
            // title in the bar.
            if (area instanceof AbstractArea.OptionalFragmentProviderArea) {
                if (((AbstractArea.OptionalFragmentProviderArea) area).hasFragment()) {
                    showAreaTitle = true;
                }
            } else if (area instanceof AbstractArea.FragmentProviderArea) {
                showAreaTitle = true;
            }
        }
        super.setArea(area);
        // Recorded on every call so saved state always names the latest area.
        previousSelectedAreaId = area.getId();
        if (showAreaTitle) {
            setTitle(area);
        }
    }

    public void setBottomSheetFragment(@NonNull Fragment fragment, @Nullable BOTTOM_SHEET_TYPE
            type, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = null;
        // The type's name becomes both the fragment tag and the back stack entry name, which lets
        // the sheet callback pop entries by type and userBottomSheetOnBackPressed find them. A
        // null type gives no tag and no animation.
        if (type != null) {
            type.animation.setCustomAnimations(transaction);
            tag = type.name();
        }
        transaction.replace(R.id.authentication_content, fragment, tag);
        // An untagged fragment is never added to the back stack, even when asked.
        if (addToBackStack && tag != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void setChurch(Church church) {
        if (church != null) {
            // Both flags are computed before super.setChurch replaces mChurch. updated compares
            // the old and new update dates, and initializing is true only for the first church.
            if (shouldUpdateChurch(church)) {
                boolean updated = mChurch != null && mChurch.getUpdated().before(church.getUpdated());
                boolean initializing = mChurch == null;
                super.setChurch(church);
                if (initializing) {
                    // The stats API key is set once, from the first church loaded.
                    mApplication.getStats().initAPIKey(mChurch.getFlurryAPIKey());
                }
                if (updated) {
                    mApplication.getChurchAreaBuilder().afterChurchUpdated(mChurch);
                }
                if (refreshing) {
                    Snackbar.make(getRootLayout(), R.string.church_updated_snack_message,
                            Snackbar.LENGTH_LONG).show();
                }

            } else {
                if (refreshing) {
                    Snackbar.make(getRootLayout(), R.string.church_not_updated_snack_message,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            if (refreshing) {
                Snackbar.make(getRootLayout(), R.string.church_not_updated_snack_message,
                        Snackbar.LENGTH_LONG).show();
            }
        }
        // Cleared after every call, so only the call right after refreshChurch shows a snackbar.
        refreshing = false;
    }

    @Override
    public void setupDisplayHomeUp() {
        // Computed even when a helper exists; it is only used by the fallback without a helper.
        final boolean canBack = shouldDisplayHomeUp();
        if (navigationHelper != null) {
            navigationHelper.setupDisplayHomeUp();
        } else {
            setUpIndicator(canBack);
        }
    }

    public void shareEntry(@NonNull RecentEntry entry) {
        // Each supported entry type picks its own title and content templates. The templates are
        // formatted with the entry title, its content or summary, and its alternate URL, in that
        // order.
        int title = 0, htmlContent = 0, textContent = 0;
        if (entry instanceof InstagramPost) {
            title = R.string.fragment_home_activity_share_instagram_title;
            htmlContent = R.string.fragment_home_activity_share_instagram_content_html;
            textContent = R.string.fragment_home_activity_share_instagram_content_text;
        } else if (entry instanceof FacebookPost) {
            title = R.string.fragment_home_activity_share_facebook_title;
            htmlContent = R.string.fragment_home_activity_share_facebook_content_html;
            textContent = R.string.fragment_home_activity_share_facebook_content_text;
        } else if (entry instanceof Tweet) {
            title = R.string.fragment_home_activity_share_tweeter_title;
            htmlContent = R.string.fragment_home_activity_share_tweeter_content_html;
            textContent = R.string.fragment_home_activity_share_tweeter_content_text;
        } else if (entry instanceof PodCast) {
            title = R.string.fragment_home_activity_share_podcast_title;
            htmlContent = R.string.fragment_home_activity_share_podcast_content_html;
            textContent = R.string.fragment_home_activity_share_podcast_content_text;
        } else if (entry instanceof BlogEntry) {
            title = R.string.fragment_home_activity_share_blog_title;
            htmlContent = R.string.fragment_home_activity_share_blog_content_html;
            textContent = R.string.fragment_home_activity_share_blog_content_text;
        }
        String description = entry.getContentOrSummary();
        String subject = getString(title);
        String text = getString(textContent, entry.getTitle(), description, entry.getAlternateURL());
        Spanned html = Utils.fromHtml(getString(htmlContent, entry.getTitle(), description,
                entry.getAlternateURL()));
        // The alternate URL is passed as the image address as well, and the plain text is passed
        // twice.
        String imageUrl = entry.getAlternateURL();

        new ShareHelper(this, R.string.text_share_us_title, subject, text, html, text, imageUrl)
                .share();
    }

    public void showErrorSnackbar(View view, String title, @Nullable String message) {
        // A null message becomes an empty string. The factory may return null, in which case
        // nothing is shown.
        SimpleCustomSnackbar snackbar = SimpleCustomSnackbar.Companion.make(view, title, message == null ? "" : message,
                Snackbar.LENGTH_LONG, ContextCompat.getColor(this, R.color.error_snackbar_background),
                R.drawable.ic_error_snackbar, null, null);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * The church message bar is visible only on the home area.
     */
    public void showHomeMessagePanel(@Nullable AbstractArea area) {
        if (churchMessageShowHideUtil == null || area == null) return;
        if (area.isHomeArea()) {
            churchMessageShowHideUtil.showNow();
        } else {
            churchMessageShowHideUtil.hideNow();
        }
    }

    @Override
    protected boolean selectInitialArea() {
        // Returns false without selecting while there is no church, while the church is offline
        // (after showing the offline dialog), or while its multicampus setup is pending.
        if (mChurch == null) {
            return false;
        }
        if (!mChurch.isOnline()) {
            mApplication.showChurchOfflineDialog(this);
            return false;
        }
        if (!mChurch.isInitializedMulticampus()) {
            return false;
        }
        // The saved area is reused only if the church still has an area with that id.
        if (previousSelectedAreaId != null) {
            AbstractArea area = mChurch.getAreaById(previousSelectedAreaId);
            if (area != null) {
                selectArea(area.getId());
                return true;
            }
        }
        if (!super.selectInitialArea()) {
            AbstractArea area = mChurch.getHomeArea();
            // When the home area is a link that opens outside the app, the area at index 1 is
            // opened instead, so the screen does not start on an external browser.
            if (area instanceof LinkArea && area.isUseExternalBrowser()) {
                area = mChurch.getAreas().get(1);

            }
            selectArea(area.getId());
        }
        return true;
    }


    /**
     * Returns false only when the sheet is hidden. Otherwise the press is always consumed: by the
     * top fragment, by stepping back inside the sheet, or by closing the sheet.
     */
    public boolean userBottomSheetOnBackPressed() {
        if (userBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            Fragment backFragment = null;
            BOTTOM_SHEET_TYPE topType = null;
            // Picks the first type, in declaration order, that has a fragment with that tag.
            for (BOTTOM_SHEET_TYPE type : BOTTOM_SHEET_TYPE.values()) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(type.name());
                if (fragment != null) {
                    backFragment = fragment;
                    topType = type;
                    break;
                }
            }
            if (backFragment != null) {
                if (backFragment instanceof AbstractFragment) {
                    if (((AbstractFragment) backFragment).onBackPressed()) {
                        return true;
                    }
                }
                // Only USER_PROFILE keeps the sheet open on back, popping one back stack step
                // instead.
                if (!topType.closeBottomSheetOnBackPressed) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
            }
            closeUserBottomSheet();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void updateChurchUi() {
        super.updateChurchUi();
        // Nothing below can run without a church.
        if (mChurch == null) {
            // Leave if church is empty
            return;
        }

        // The layout is not built until the multicampus choice is made; a later updateChurchUi
        // builds it.
        if (!mChurch.isInitializedMulticampus()) {
            mApplication.getMultiCampusUtils().openMembersDialog(this, mChurch, false);
            return;
        }

        Church.MENU_TYPE type = mChurchMenuType;
        mChurchMenuType = mChurch.getMenuType();
        // When the menu type changes, the layout is rebuilt unless the existing helper already
        // holds this church. When it does not change, the existing helper is just refreshed.
        if (type != mChurchMenuType) {
            if (navigationHelper == null || !navigationHelper.getChurch().equals(mChurch)) {
                switch (mChurch.getMenuType()) {
                    case AREAS_DRAWER:
                        setContentView(AreasDrawerHelper.LAYOUT_RES_ID);
                        navigationHelper = new AreasDrawerHelper(this, mNavigationManager);
                        break;
                    case TUTORIAL_DRAWER:
                        setContentView(TutorialDrawerHelper.LAYOUT_RES_ID);
                        navigationHelper = new TutorialDrawerHelper(this, mNavigationManager);
                        break;
                    case BOTTOM_MENU:
                        setContentView(BottonMenuHelper.LAYOUT_RES_ID);
                        navigationHelper = new BottonMenuHelper(this, mNavigationManager);
                        break;
                }
                navigationHelper.setChurch(mChurch);

                ViewGroup bottomSheet = findViewById(R.id.bottom_sheet_authentication);
                if (bottomSheet != null) {
                    // The sheet starts hidden, and the callback clears its fragments and opens any
                    // pending area each time it hides again.
                    userBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    userBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    userBottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
                }

                if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                    navigationHelper.onPostCreate();
                }
            } else {
                navigationHelper.refreshChurch(mChurch);
            }
        } else {
            navigationHelper.refreshChurch(mChurch);
        }

        View messageBar = findViewById(R.id.church_message_bar);
        // With a message, the bar gets the title, the icon text and a tinted icon background, and
        // is shown. Without one, the bar is hidden and the helper set to null so
        // showHomeMessagePanel skips it.
        if (mChurch.getChurchMessage() != null) {
            ((TextView) messageBar.findViewById(R.id.message)).setText(mChurch.getChurchMessage().getTitle());
            TextView messageIcon = messageBar.findViewById(R.id.icon);
            messageIcon.setText(mChurch.getChurchMessage().getIcon());
            @ColorInt int colorIcon = mChurch.getChurchMessage().getIconColor();
            messageIcon.getBackground().setColorFilter(colorIcon, PorterDuff.Mode.SRC_OVER);

            churchMessageShowHideUtil = new ShowHideUtil();
            churchMessageShowHideUtil.setView(messageBar,
                    messageBar.findViewById(R.id.church_message_container));
            churchMessageShowHideUtil.showNow();
        } else {
            messageBar.setVisibility(View.GONE);
            churchMessageShowHideUtil = null;
        }
        mApplication.syncAudioPlayer(this);
        invalidateOptionsMenu();
        // The church is available now, so this is one of the two points where the once-only checks
        // may run.
        afterInitializationChecks();
    }

    /**
     * Each constant names a sheet fragment tag and back stack entry, with its slide animation and
     * whether back closes the whole sheet or only steps back within it.
     */
    public enum BOTTOM_SHEET_TYPE {
        USER_PROFILE(NavigationManager.FRAGMENT_ANIMATION.RIGHT, false),
        LOGIN(NavigationManager.FRAGMENT_ANIMATION.BOTTOM, true),
        SETUP_ACCOUNT(NavigationManager.FRAGMENT_ANIMATION.BOTTOM, true),
        RESET_PASSWORD(NavigationManager.FRAGMENT_ANIMATION.BOTTOM, true),
        GIVING(NavigationManager.FRAGMENT_ANIMATION.NONE, true);

        public final NavigationManager.FRAGMENT_ANIMATION animation;
        public final boolean closeBottomSheetOnBackPressed;

        BOTTOM_SHEET_TYPE(NavigationManager.FRAGMENT_ANIMATION animation, boolean closeBottomSheetOnBackPressed) {
            this.animation = animation;
            this.closeBottomSheetOnBackPressed = closeBottomSheetOnBackPressed;
        }
    }


}
