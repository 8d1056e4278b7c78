/*
 * Robolectric tests for ChurchActivity. Each test gets a fresh church id and a temporary folder.
 * church builds a JSON church with a fixed list of areas, serve writes it to churches/<id>.json in
 * that folder, and launch serves it, starts the activity with the id and waits until the church is
 * loaded. waitFor and settle run the paused main looper so that posted work and animations happen,
 * and texts gathers visible text to check snackbars. Tests that launch more than once change id
 * first, so each launch uses its own file.
 */
package com.vallenor.library;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.navigation.AreasDrawerHelper;
import com.vallenor.library.view.TextDrawable;
import com.vallenor.stubs.ChurchStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChurchActivityTest {

    /**
     * Static, so it keeps counting across the tests of one run, giving ids such as church1,
     * church2.
     */
    private static int churches;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String id;
    private ActivityController<ChurchActivity> controller;

    @Before
    public void startStandIn() throws Exception {
        id = "church" + (++churches);
        new File(folder.getRoot(), "churches").mkdirs();
        // The area URLs built below point at this port.
        ChurchStandIn.start(folder.getRoot(), 8401);
    }

    private static JSONObject area(String id, String type, String title, String icon) throws Exception {
        // Each area's url comes from its id, so area a3 links to the a3.html page that the link
        // tests expect.
        return new JSONObject().put("id", id).put("type", type).put("title", title).put("icon", icon)
                .put("url", "http://127.0.0.1:8401/" + id + ".html");
    }

    /** Home page a1 (with fa: icon), pages a2 (gi:) and a4 (cl:), external link a3, settings and inbox. */
    private JSONObject church(String menuType) throws Exception {
        // Tests reach areas by index, so the order matters: index 0 is the home page a1 and index
        // 2 is the external link a3.
        JSONArray areas = new JSONArray()
                .put(area("a1", "pageview", "Welcome", "fa:f015").put("homeArea", true))
                .put(area("a2", "pageview", "About", "gi:e001"))
                .put(area("a3", "link", "Give", "cl:heart").put("useExternalBrowser", true))
                .put(area("a4", "pageview", "Events", "cl:calendar"))
                .put(area("set", "settings", "Settings", "fa:f013").put("firstLevelMenu", false))
                .put(area("inbox", "alert", "Inbox", "cl:alerts").put("firstLevelMenu", false));
        // The message title and the support email set here are the values that the message-bar and
        // contact tests read back.
        return new JSONObject().put("id", id).put("name", "Test church").put("menuType", menuType)
                .put("appSupportEmail", "help@church.example")
                .put("message", new JSONObject().put("title", "Service at 6 pm").put("icon", "f0a1"))
                .put("areas", areas);
    }

    private File serve(JSONObject church) throws Exception {
        // The file is named after the church's id, which comes from the test's id field, so
        // changing id before a launch writes a new file.
        File file = new File(folder.getRoot(), "churches/" + church.getString("id") + ".json");
        Files.write(file.toPath(), church.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private ChurchActivity launch(JSONObject church) throws Exception {
        return launch(church, new Intent());
    }

    private ChurchActivity launch(JSONObject church, Intent intent) throws Exception {
        // Rewrites the file on each launch, so the activity reads the JSON exactly as passed.
        serve(church);
        intent.setClass(RuntimeEnvironment.getApplication(), ChurchActivity.class)
                .putExtra(LibAbstractActivity.XTRA_CHURCH_ID, church.getString("id"));
        // setup runs create, start, postCreate, resume and visible. The church arrives after that,
        // hence the wait.
        controller = Robolectric.buildActivity(ChurchActivity.class, intent).setup();
        ChurchActivity activity = controller.get();
        waitFor(() -> activity.getChurch() != null);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 250 times every 20 ms, about five seconds, and idles the main looper each
        // time so posted results apply. On timeout it returns quietly and the next assertion
        // fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // One last idle, so work posted by the step that met the condition also runs.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs animations for two seconds; the drawer moves on draw, which the host skips, so it is driven here. */
    private static void settle(ChurchActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 100 steps of 20 ms of looper time, with the drawer's slide advanced after each.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (drawer != null) drawer.computeScroll();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view skips its whole subtree, so text counts only when every ancestor is
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String currentAreaId(ChurchActivity activity) {
        // Null when no area is selected, as for an offline church.
        return activity.getCurrentArea() != null ? activity.getCurrentArea().getId() : null;
    }

    @Test
    public void launchShowsSpinnerThenDrawerWithHomeArea() throws Exception {
        serve(church("AREAS_DRAWER"));
        // Only create runs here, so the spinner can be checked before the rest of the lifecycle is
        // driven by hand.
        controller = Robolectric.buildActivity(ChurchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChurchActivity.class).putExtra(LibAbstractActivity.XTRA_CHURCH_ID, id)).create();
        ChurchActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.waitSpinnerProgressBar));
        controller.start().postCreate(null).resume().visible();

        waitFor(() -> activity.getChurch() != null);
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals("a1", currentAreaId(activity));
        assertEquals("Welcome", activity.getTitle().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void initialAreaIsRestoredThenDefaultThenHomeOrTheSecondArea() throws Exception {
        JSONObject church = church("AREAS_DRAWER").put("defaultAreaId", "a4");
        // The selection passed under this key wins over defaultAreaId a4.
        Intent restore = new Intent().putExtra("com.vallenor.ChurchActivity.STATE_SELECTED_AREA", "a2");
        assertEquals("a2", currentAreaId(launch(church, restore)));

        id = "default" + churches;
        // Without that extra, defaultAreaId picks a4.
        assertEquals("a4", currentAreaId(launch(church("AREAS_DRAWER").put("defaultAreaId", "a4"))));

        id = "linkhome" + churches;
        church = church("AREAS_DRAWER");
        // Moves the home flag from a1 to a3, the external link, and then a2 is chosen.
        church.getJSONArray("areas").getJSONObject(0).remove("homeArea");
        church.getJSONArray("areas").getJSONObject(2).put("homeArea", true);
        assertEquals("a2", currentAreaId(launch(church)));
    }

    @Test
    public void offlineChurchShowsDialogAndMulticampusChurchAsksForCampus() throws Exception {
        // With online false, no area is selected and a dialog shows the offline message.
        ChurchActivity offline = launch(church("AREAS_DRAWER").put("online", false));
        assertNull(offline.getCurrentArea());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(offline.getString(R.string.church_offline_message), message.getText().toString());

        id = "multi" + churches;
        // A non-empty members list gives a campus list dialog instead of the drawer.
        ChurchActivity multi = launch(church("AREAS_DRAWER").put("members",
                new JSONArray().put(new JSONObject().put("id", "north").put("name", "North campus"))));
        assertNull(multi.findViewById(R.id.drawer_layout));
        AlertDialog campuses = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("North campus", campuses.getListView().getAdapter().getItem(0));
    }

    @Test
    public void drawerListsFirstLevelAreasOpensTappedOneAndShowsInboxBadge() throws Exception {
        ChurchActivity activity = launch(church("AREAS_DRAWER"));
        ListView list = activity.findViewById(R.id.left_drawer_list);
        // Four rows: set and inbox have firstLevelMenu false and are left out.
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("a2", currentAreaId(activity));

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Broadcasts three unread alerts for this church while the drawer is open.
        LibApplication.getInstance().newBadgeCountBroadcastMessage(id, 3);
        shadowOf(getMainLooper()).idle();
        Menu menu = activity.getToolbar().getMenu();
        // Settings and inbox, absent from the list, are visible as toolbar menu items.
        assertTrue(menu.findItem(R.id.menu_church_drawer_settings).isVisible());
        assertTrue(menu.findItem(R.id.menu_church_drawer_inbox).isVisible());
        // alertsBadge is private, so reflection reads the badge's number.
        Field badge = AreasDrawerHelper.class.getDeclaredField("alertsBadge");
        badge.setAccessible(true);
        assertEquals(3, ((BadgeDrawable) badge.get(activity.navigationHelper)).getNumber());
    }

    @Test
    public void bottomMenuShowsFiveTabsAndFollowsTheCurrentArea() throws Exception {
        JSONObject church = church("BOTTOM_MENU").put("defaultAreaId", "a4");
        // Six first-level areas but only five tabs, and the default a4 is checked at index 3.
        church.getJSONArray("areas").put(area("a5", "pageview", "Five", "fa:f005")).put(area("a6", "pageview", "Six", "fa:f006"));
        ChurchActivity activity = launch(church);
        BottomNavigationView bottom = activity.findViewById(R.id.menu);
        assertEquals(5, bottom.getMenu().size());
        assertTrue(bottom.getMenu().getItem(3).isChecked());

        // Item id 2 is the link a3 here: it starts the browser and leaves a4 checked.
        bottom.setSelectedItemId(2);
        assertEquals("http://127.0.0.1:8401/a3.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(bottom.getMenu().getItem(3).isChecked());

        // Selecting an area from code moves the highlight as well.
        activity.selectArea("a2");
        shadowOf(getMainLooper()).idle();
        assertTrue(bottom.getMenu().getItem(1).isChecked());

        // Tapping the a4 tab makes it the current area again.
        bottom.setSelectedItemId(3);
        shadowOf(getMainLooper()).idle();
        assertEquals("a4", currentAreaId(activity));
    }

    @Test
    public void bottomMenuWithNothingHighlightedOpensALinkButton() throws Exception {
        JSONObject church = church("BOTTOM_MENU").put("defaultAreaId", "sub");
        // The default area sub is not first-level, so no tab starts checked. Tapping the link tab
        // must still open its URL.
        church.getJSONArray("areas").put(area("sub", "pageview", "Sub page", "fa:f016").put("firstLevelMenu", false));
        ChurchActivity activity = launch(church);
        ((BottomNavigationView) activity.findViewById(R.id.menu)).setSelectedItemId(2);
        assertEquals("http://127.0.0.1:8401/a3.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void badgeBeforeTheChurchArrivesIsIgnored() {
        controller = Robolectric.buildActivity(ChurchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChurchActivity.class).putExtra(LibAbstractActivity.XTRA_CHURCH_ID, id)).create().start();
        LibApplication.getInstance().newBadgeCountBroadcastMessage(id, 3);
        shadowOf(getMainLooper()).idle();
        assertNull(controller.get().getChurch());
    }

    @Test
    public void tutorialDrawerOpensWithItsHintTheFirstTimeOnly() throws Exception {
        ChurchActivity first = launch(church("TUTORIAL_DRAWER"));
        // On the first launch with this menu type, the drawer is open with the hint visible once
        // animations settle.
        settle(first);
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tutorial_hint).getVisibility());
        controller.pause().stop().destroy();

        // Same id and file again: the drawer stays closed and the hint gone, so the first showing
        // is remembered beyond the destroyed activity.
        ChurchActivity second = launch(church("TUTORIAL_DRAWER"));
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, second.findViewById(R.id.tutorial_hint).getVisibility());
    }

    @Test
    public void selectingAnAreaShowsItsFragmentOrActivatesItAndBackReturns() throws Exception {
        JSONObject church = church("AREAS_DRAWER");
        // sub is not first-level, so it can only be selected from code.
        church.getJSONArray("areas").put(area("sub", "pageview", "Sub page", "fa:f016").put("firstLevelMenu", false));
        ChurchActivity activity = launch(church);
        AbstractArea sub = activity.getChurch().getAreaById("sub");
        // Returns true and shows sub's fragment, tagged with its id, with the up arrow on.
        assertTrue(activity.selectRightSubArea(sub, null));
        shadowOf(getMainLooper()).idle();
        assertEquals("Sub page", activity.getTitle().toString());
        assertEquals("sub", activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
        assertTrue(upShown(activity));

        // A link returns false, keeps sub as the current area and starts the browser with its URL.
        assertFalse(activity.selectTopSubArea(activity.getChurch().getAreaById("a3"), null));
        assertEquals("sub", currentAreaId(activity));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8401/a3.html", browser.getDataString());

        // Back from sub returns to the home area a1 and removes the up arrow, and the toolbar up
        // button does the same.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("a1", currentAreaId(activity));
        assertEquals("Welcome", activity.getTitle().toString());
        assertFalse(upShown(activity));
        assertTrue(activity.selectRightSubArea(sub, null));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        shadowOf(getMainLooper()).idle();
        assertEquals("a1", currentAreaId(activity));
    }

    private static boolean upShown(ChurchActivity activity) {
        // True when the home-as-up bit is set in the action bar's display options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void backClosesTheSheetThenTheDrawerThenLeaves() throws Exception {
        ChurchActivity activity = launch(church("AREAS_DRAWER"));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the login sheet, then the drawer, so back must undo them in reverse: sheet,
        // drawer, then finish.
        activity.openUserBottomSheet(new Fragment(), ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN, false, true);
        settle(activity);
        drawer.openDrawer(GravityCompat.START);
        settle(activity);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_authentication));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        activity.onBackPressed();
        settle(activity);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void churchMessageBarShowsOnTheHomeAreaOnly() throws Exception {
        ChurchActivity activity = launch(church("AREAS_DRAWER"));
        View bar = activity.findViewById(R.id.church_message_bar);
        // The bar shows only on the home area a1 and is hidden after switching to a2.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Service at 6 pm", ((TextView) bar.findViewById(R.id.message)).getText().toString());

        activity.selectArea("a2");
        assertEquals(View.GONE, bar.getVisibility());
        activity.selectArea("a1");
        assertEquals(View.VISIBLE, bar.getVisibility());

        id = "nomessage" + churches;
        JSONObject church = church("AREAS_DRAWER");
        // Without a message, the bar stays hidden even on the home area.
        church.remove("message");
        assertEquals(View.GONE, launch(church).findViewById(R.id.church_message_bar).getVisibility());
    }

    @Test
    public void refreshTellsWhetherTheChurchWasUpdated() throws Exception {
        JSONObject church = church("AREAS_DRAWER");
        ChurchActivity activity = launch(church);
        // Renames area a2 and the church, and sets the file's time 60 s past the loaded church's
        // updated time before refreshing.
        church.getJSONArray("areas").getJSONObject(1).put("title", "About us");
        File file = serve(church.put("name", "Renamed church"));
        file.setLastModified(activity.getChurch().getUpdated().getTime() + 60_000);
        activity.refreshChurch();
        waitFor(() -> "Renamed church".equals(activity.getChurch().getName()));
        // The refresh shows the updated snackbar and the new area title, first in the drawer and
        // then, once tapped, in the toolbar.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.church_updated_snack_message)));
        ListView list = activity.findViewById(R.id.left_drawer_list);
        assertEquals("About us", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());
        shadowOf(list).performItemClick(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("About us", activity.getTitle().toString());

        // A second refresh with the file unchanged shows the not-updated message. waitFor returns
        // quietly on timeout, so the assertion checks again.
        activity.refreshChurch();
        String notUpdated = activity.getString(R.string.church_not_updated_snack_message);
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(notUpdated));
        assertTrue(texts(activity.getWindow().getDecorView()).contains(notUpdated));
    }

    @Test
    public void newIntentForAnotherChurchReopensTheScreenForIt() throws Exception {
        ChurchActivity activity = launch(church("AREAS_DRAWER"));
        // The same id keeps this activity.
        controller.newIntent(new Intent().putExtra(LibAbstractActivity.XTRA_CHURCH_ID, id));
        assertFalse(activity.isFinishing());

        // Another id starts a new ChurchActivity for it and finishes this one.
        controller.newIntent(new Intent().putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "other"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChurchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("other", next.getStringExtra(LibAbstractActivity.XTRA_CHURCH_ID));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineWarnsOncePerScreen() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network: launch shows one no-connection toast, and stopping and resuming the
        // same activity adds none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(church("AREAS_DRAWER"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_no_connection), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().start().resume();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void contactSupportMailsTheChurchAndRateOpensTheStore() throws Exception {
        ChurchActivity activity = launch(church("AREAS_DRAWER"));
        activity.contactSupportOnCLickListener.onClick(null);
        // The mail intent is SENDTO, addressed to the church's support email, with the church id
        // in its subject.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@church.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(id));

        activity.rateAppOnStoreOnClickListener.onClick(null);
        // The rate listener opens the store page for this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerIconsComeFromTheirDescriptors() throws Exception {
        JSONObject church = church("AREAS_DRAWER");
        // a5 has an unknown cl: icon name and a6 an empty icon.
        church.getJSONArray("areas").put(area("a5", "pageview", "Unknown icon", "cl:nothing")).put(area("a6", "pageview", "No icon", ""));
        ChurchActivity activity = launch(church);
        ListView list = activity.findViewById(R.id.left_drawer_list);
        boolean[] glyph = new boolean[list.getAdapter().getCount()];
        for (int i = 0; i < glyph.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            glyph[i] = ((android.widget.ImageView) row.findViewById(R.id.logo)).getDrawable() instanceof TextDrawable;
        }
        // fa: and gi: icons give TextDrawable glyphs, and the cl: icon of a3 at index 2 does not.
        assertTrue(glyph[0]);
        assertTrue(glyph[1]);
        assertFalse(glyph[2]);
        // Indexes 2, 4 and 5 are a3, a5 and a6. Each still gets a drawable, whether its icon is a
        // known cl: name, an unknown one or empty.
        for (int i : new int[] {2, 4, 5}) {
            assertNotNull(((android.widget.ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.logo)).getDrawable());
        }
    }
}
