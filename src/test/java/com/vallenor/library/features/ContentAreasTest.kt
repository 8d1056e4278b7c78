/*
 * Drives ChurchActivity under Robolectric against ChurchStandIn, which serves the stubs/data
 * church on port 8401 for the whole class, and checks what each kind of content area shows and
 * which intents it fires. Each test launches the activity for a church id and waits until the
 * church and its first area are in place. It then opens areas by id and inspects the fragment in
 * content_frame, that fragment's web view or list rows, and the activities it started. All waiting
 * goes through idle and waitFor, which run the main looper so that posted work completes. The tall
 * screen qualifier keeps every row of these short lists laid out, which list() waits for.
 */
package com.vallenor.library.features

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.tonyodev.fetch2.Status
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.PhotosViewerActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.area.EventsArea
import com.vallenor.library.databinding.DownloadItemBinding
import com.vallenor.library.downloadManager.DownloadsFragment
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.features.common.StylableFeedFragment
import com.vallenor.library.features.events.EventDetailHolder
import com.vallenor.library.features.events.EventsFragment
import com.vallenor.library.features.newsfeed.NewsFeedFragment
import com.vallenor.library.features.newsfeed.NewsFeedItemHolder
import com.vallenor.library.model.Church
import com.vallenor.library.model.Event
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.util.ThemeHelper
import com.vallenor.stubs.ChurchStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ContentAreasTest.HistoryWebView::class], qualifiers = "w360dp-h2000dp")
class ContentAreasTest {

    /** A web view whose history reaches any step, recording the last jump. */
    @Implements(WebView::class)
    class HistoryWebView : ShadowWebView() {
        /**
         * Holds the step count of the last goBackOrForward call, and stays 0 until one happens.
         */
        var lastJump = 0

        /**
         * Reporting every jump as possible lets a test observe which step count the fragment
         * chooses.
         */
        @Implementation
        protected fun canGoBackOrForward(steps: Int): Boolean = true

        @Implementation
        override fun goBackOrForward(steps: Int) {
            lastJump = steps
        }
    }

    companion object {
        /**
         * This is the base of every served page in the assertions, and its port must match the one
         * server() binds.
         */
        private const val PAGES = "http://127.0.0.1:8401/pages/"
        /**
         * These are the five items of the home feed's overflow submenu, in the order that the
         * visibility lists are compared.
         */
        private val HOME_MENU = listOf(R.id.menu_home_about_us, R.id.menu_home_services, R.id.menu_home_email_us,
            R.id.menu_home_web, R.id.menu_home_direction)

        /** Another test run may hold the port for a while. */
        @BeforeClass @JvmStatic
        fun server() {
            // On a taken port it retries every 2 s for up to 300 000 ms (5 minutes) and then
            // rethrows. Any other exception propagates at once.
            val end = System.currentTimeMillis() + 300_000
            while (true) {
                try {
                    return ChurchStandIn.start(File("stubs/data"), 8401)
                } catch (e: java.net.BindException) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(2000)
                }
            }
        }
    }

    private val app get() = LibApplication.getInstance()

    /** The default view model factory keeps the first test's application; each test has its own. */
    @Before
    fun setUp() {
        // UTC keeps the feed dates on the same calendar day in every run, as the Dec 24 check
        // relies on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Setting the static sInstance to null by reflection makes the next factory lookup create
        // one for this test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .also { it.isAccessible = true }.set(null, null)
    }

    /**
     * Advances the main looper's clock by ms, 20 by default, and runs every task that has come
     * due.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each round idles 20 ms of looper time and sleeps 20 ms, for up to 500 rounds. The final
     * assert checks again, so a condition met during the last round still passes.
     */
    private fun waitFor(done: () -> Boolean) {
        // A number of looper rounds, not a clock time, so a busy machine only takes longer.
        for (round in 1..500) {
            if (done()) break
            idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun launch(churchId: String = "grace"): ChurchActivity {
        val intent = Intent(app, ChurchActivity::class.java).putExtra(LibAbstractActivity.XTRA_CHURCH_ID, churchId)
        // setup() brings the activity to resumed, but the church loads later. The wait therefore
        // checks both that the requested id arrived and that an area has been opened.
        val activity = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup().get()
        waitFor { activity.church?.id == churchId && activity.currentArea != null }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <F : Fragment> content(activity: ChurchActivity): F {
        // Idling first lets a pending fragment transaction commit. The cast is unchecked, so a
        // wrong type appears as a ClassCastException where the caller uses the result.
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.content_frame) as F
    }

    private fun <F : Fragment> open(activity: ChurchActivity, areaId: String): F {
        activity.selectArea(areaId)
        return content(activity)
    }

    private fun list(fragment: Fragment, rows: Int): RecyclerView {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView)
        // Both counts are needed, because the adapter can already hold the rows before the list
        // has laid them out as child views.
        waitFor { list.adapter!!.itemCount == rows && list.childCount == rows }
        return list
    }

    /**
     * The web view is added at runtime as the first child of the placeholder.
     */
    private fun webView(fragment: Fragment) =
        fragment.requireView().findViewById<FrameLayout>(R.id.webViewPlaceholder).getChildAt(0) as WebView

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so successive calls return
     * started activities in order. When none is left it gives null, which fails here because the
     * return type is non-null.
     */
    private fun started(activity: ChurchActivity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Shares go through a chooser, which wraps the real share intent in EXTRA_INTENT.
     */
    private fun sharedIntent(activity: ChurchActivity): Intent =
        started(activity).getParcelableExtra(Intent.EXTRA_INTENT)!!

    private fun homeMenu(activity: ChurchActivity, feed: NewsFeedFragment): Menu {
        // A new MenuBuilder is made on each call, so every check sees the visibility that the
        // fragment sets while building the menu.
        val menu = MenuBuilder(activity)
        feed.onCreateOptionsMenu(menu, activity.menuInflater)
        return menu.findItem(R.id.mainMenu).subMenu!!
    }

    /**
     * Runs the block on a separate thread and blocks until it returns. A failure comes back
     * wrapped in an ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun homeFeedListsRecentEntriesWithItsMenu() {
        val activity = launch()
        val feed = content<NewsFeedFragment>(activity)
        // Row 1 is the second recent entry in the grace feed.
        val holder = list(feed, 5).findViewHolderForAdapterPosition(1) as NewsFeedItemHolder
        assertEquals("Choir rehearsal moved to 7pm tonight.", holder.binding!!.itemDescription1.text.toString())

        val menu = homeMenu(activity, feed)
        // With the full grace data all five items are visible. The next test removes that data and
        // expects them all hidden.
        assertEquals(List(5) { true }, HOME_MENU.map { menu.findItem(it).isVisible })
        assertEquals("About us", menu.findItem(R.id.menu_home_about_us).title)
        feed.onOptionsItemSelected(menu.findItem(R.id.menu_home_email_us))
        assertEquals("office@grace.example", started(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        feed.onOptionsItemSelected(menu.findItem(R.id.menu_home_direction))
        assertTrue(started(activity).dataString!!.startsWith("geo:0,0?q=39.7817,-89.6501"))
        // About us stays inside the app and switches the content to the aboutus page area.
        feed.onOptionsItemSelected(menu.findItem(R.id.menu_home_about_us))
        assertTrue(content<Fragment>(activity) is PageViewFragment)
        assertEquals("aboutus", activity.currentArea!!.id)
    }

    @Test
    fun homeMenuHidesWhatTheChurchLacks() {
        // Builds a second church, plain, in a copy of the data. It has services hidden, no
        // latitude and no aboutus area, and it reuses grace's feeds.
        val dir = Files.createTempDirectory("church").toFile()
        File("stubs/data").copyRecursively(dir)
        val church = JSONObject(File(dir, "churches/grace.json").readText()).put("id", "plain")
            .put("displayServices", false)
        church.remove("latitude")
        val areas = JSONObject(File(dir, "churches/grace.json").readText()).getJSONArray("areas")
        val kept = (0 until areas.length()).map { areas.getJSONObject(it) }.filter { it.getString("type") != "aboutus" }
        File(dir, "churches/plain.json").writeText(JSONObject(church.toString()).put("areas", org.json.JSONArray(kept)).toString())
        File(dir, "feeds/grace").copyRecursively(File(dir, "feeds/plain"))
        // ChurchStandIn is started again on the same port with the copy. The last line of the test
        // starts it on stubs/data again for later tests.
        ChurchStandIn.start(dir, 8401)

        val activity = launch("plain")
        val feed = content<NewsFeedFragment>(activity)
        list(feed, 5)
        // homeMenu is rebuilt for each item, and all five items are expected to be hidden.
        assertEquals(List(5) { false }, HOME_MENU.map { homeMenu(activity, feed).findItem(it).isVisible })
        ChurchStandIn.start(File("stubs/data"), 8401)
    }

    @Test
    fun pageViewShowsItsPageAndOpensAreaLinks() {
        val activity = launch()
        val page = open<PageViewFragment>(activity, "aboutus")
        val web = webView(page)
        assertEquals(PAGES + "about.html", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.banner).visibility)

        // A return of false means the web view loads the page itself. An area: link returns true
        // and is handled by the fragment, which opens that area when the church has it and stays
        // on the page for an unknown id such as nowhere.
        assertFalse(page.shouldOverrideUrlLoading(web, PAGES + "services.html"))
        assertTrue(page.shouldOverrideUrlLoading(web, "area:nowhere"))
        assertTrue(content<Fragment>(activity) is PageViewFragment)
        assertTrue(page.shouldOverrideUrlLoading(web, "area:events"))
        assertTrue(content<Fragment>(activity) is EventsFragment)
    }

    @Test
    fun browserLoadsLinksInAppOrOutside() {
        val activity = launch()
        val browser = open<WebBrowserFragment<*>>(activity, "bible")
        val web = webView(browser)
        assertEquals(PAGES + "bible.html", shadowOf(web).lastLoadedUrl)

        // This intent URL is not sent to another app. Its decoded browser_fallback_url is loaded
        // in the web view instead.
        val fallback = "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=" +
            android.net.Uri.encode(PAGES + "services.html") + ";end"
        assertTrue(browser.shouldOverrideUrlLoading(web, fallback))
        assertEquals(PAGES + "services.html", shadowOf(web).lastLoadedUrl)

        // A link to an outside site starts another activity with the same URL as its data.
        assertTrue(browser.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=grace"))
        assertEquals("https://www.youtube.com/watch?v=grace", started(activity).dataString)

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        var granted: Boolean? = null
        // The prompt shows a dialog first, so the callback runs only after the positive button is
        // clicked. granted becomes true only for allow without retain.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("http://127.0.0.1",
            GeolocationPermissions.Callback { _, allow, retain -> granted = allow && !retain })
        assertNull(granted)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(true, granted)

        // The page script's blank-link interface is called by reflection, as script in the page
        // would call it. An area: link passed there navigates just like an in-page one.
        val blankLinks = shadowOf(web).getJavascriptInterface("__cyvaroBlankLinksInterface")
        blankLinks.javaClass.getMethod("openBlankLink", String::class.java).also { it.isAccessible = true }
            .invoke(blankLinks, "area:events")
        assertTrue(content<Fragment>(activity) is EventsFragment)
    }

    @Test
    fun backSkipsAutomaticRedirects() {
        val activity = launch()
        val browser = open<WebBrowserFragment<*>>(activity, "bible")
        val web = webView(browser)
        // The HistoryWebView shadow records the jump that a back press chooses.
        val shadow = Shadow.extract<HistoryWebView>(web)
        // With history available and no loads tracked, back makes a single goBack call.
        shadowOf(web).setCanGoBack(true)
        assertTrue(browser.onBackPressed())
        assertEquals(1, shadowOf(web).goBackInvocations)

        // One page start and two loads that the web view follows by itself form a chain of three,
        // so back jumps -3 over all of them. The next back finds no chain and uses goBack again,
        // which brings the count to 2.
        shadowOf(web).webViewClient.onPageStarted(web, PAGES + "bible.html", null)
        assertFalse(browser.shouldOverrideUrlLoading(web, PAGES + "services.html"))
        assertFalse(browser.shouldOverrideUrlLoading(web, PAGES + "welcome.html"))
        assertTrue(browser.onBackPressed())
        assertEquals(-3, shadow.lastJump)
        assertTrue(browser.onBackPressed())
        assertEquals(2, shadowOf(web).goBackInvocations)
    }

    @Test
    fun browserDownloadOpensTheFileWhenDone() {
        val activity = launch()
        val browser = open<WebBrowserFragment<*>>(activity, "bible")
        // Points the public download folder at external storage so that the download request can
        // be given a destination.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        shadowOf(webView(browser)).downloadListener.onDownloadStart(PAGES + "bulletin.pdf", "agent",
            "attachment; filename=bulletin.pdf", "application/pdf", 10)
        // ongoingDownloads is private, and exactly one id is expected after a single download
        // start.
        val id = (WebBrowserFragment::class.java.getDeclaredField("ongoingDownloads").also { it.isAccessible = true }
            .get(browser) as Set<*>).single() as Long
        val request = shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(id)
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        // The request's title is taken from the filename in the Content-Disposition value.
        assertEquals("bulletin.pdf", shadowOf(request).title)

        val onComplete = WebBrowserFragment::class.java.getDeclaredField("onComplete").also { it.isAccessible = true }
            .get(browser) as BroadcastReceiver
        // The completion receiver is called directly with the finished id. It is expected to open
        // the file with ACTION_VIEW on a content: URI.
        onComplete.onReceive(activity, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        val open = started(activity)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content", open.data!!.scheme)
    }

    @Test
    fun eventRowsRegisterAndAddToCalendar() {
        val activity = launch()
        val events = open<EventsFragment>(activity, "events")
        val rows = list(events, 2)
        val christmas = rows.findViewHolderForAdapterPosition(0) as EventDetailHolder
        // With the UTC default from setUp, the first event falls on Dec 24.
        assertEquals("Dec" to "24", christmas.binding!!.month.text.toString() to christmas.binding.day.text.toString())
        // The first event has no registration, so its button is hidden. The second event has one,
        // and clicking it below opens the registration page in the in-app browser.
        assertEquals(View.GONE, christmas.binding.itemRegistrationButton.visibility)

        // Clicking a row creates a calendar insert intent carrying the event's title and end time.
        christmas.itemView.performClick()
        val insert = started(activity)
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Christmas Eve service", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertTrue(insert.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME))

        (rows.findViewHolderForAdapterPosition(1) as EventDetailHolder).binding!!.itemRegistrationButton.performClick()
        assertEquals(PAGES + "register-retreat.html", shadowOf(webView(content(activity))).lastLoadedUrl)
    }

    @Test
    fun calendarLocationFollowsTheRule() {
        val activity = launch()
        // The area's entries are loaded directly, without opening the area, so addEventToCalendar
        // can be called on them.
        val area = activity.church.getAreaById("events") as EventsArea
        area.loadEntriesAsync()
        waitFor { area.isLoaded }
        fun insert(event: Event): Intent {
            activity.addEventToCalendar(event)
            return started(activity)
        }
        // An event at the church gets the church's address. The retreat keeps its own place, is
        // all-day and has no end time.
        val home = insert(area.entries[0] as Event)
        assertEquals("12 Chapel Road, Springfield", home.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        val retreat = insert(area.entries[1] as Event)
        assertEquals("Lakeside Lodge, 4 Shore Road", retreat.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertTrue(retreat.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        assertFalse(retreat.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME))
        // An event marked homeLocation on a church with no address gets no location extra at all.
        val noAddress = Event(Church(JSONObject("""{"id":"x"}""")), JSONObject(
            """{"id":"e","title":"t","start":"2027-01-01T10:00:00+00:00","end":"2027-01-01T11:00:00+00:00","homeLocation":true}"""))
        assertNull(insert(noAddress).getStringExtra(CalendarContract.Events.EVENT_LOCATION))
    }

    @Test
    fun photoAlbumOpensTheViewerAtThePhoto() {
        val activity = launch()
        val album = open<StylableFeedFragment>(activity, "photos")
        list(album, 3).findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // The started intent is fed to a new PhotosViewerActivity, which should open at the
        // clicked photo, index 2 of 3.
        val viewer = Robolectric.buildActivity(PhotosViewerActivity::class.java, started(activity)).setup().get()
        val pager = viewer.findViewById<ViewPager2>(R.id.panelpager)
        waitFor { pager.adapter?.itemCount == 3 }
        assertEquals(2, pager.currentItem)
        assertEquals("Photos", viewer.title)
        assertTrue(viewer.supportActionBar!!.isShowing)
        // The action bar hides after the viewer's delay, and 3000 ms of looper time is enough for
        // that to happen.
        idle(3000)
        assertFalse(viewer.supportActionBar!!.isShowing)

        waitFor { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2) != null }
        val photo = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView as PhotoView
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a tap on the photo, which shows
        // the action bar again.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle(500)
        assertTrue(viewer.supportActionBar!!.isShowing)
    }

    @Test
    fun sharingAnEntryUsesItsKind() {
        val activity = launch()
        val rows = list(content<NewsFeedFragment>(activity), 5)
        // Each row's share button opens a chooser. sharedIntent takes the next started intent, so
        // the results follow rows 0 to 4.
        val shared = (0 until 5).map {
            (rows.findViewHolderForAdapterPosition(it) as NewsFeedItemHolder).binding!!.shareButton.performClick()
            sharedIntent(activity)
        }
        assertEquals(listOf("Blog post", "Tweet", "Facebook post", "Instagram post", "Podcast"),
            shared.map { it.getStringExtra(Intent.EXTRA_SUBJECT) })
        // The shared text is the title, the description and the link, each on its own line; this
        // is the podcast row.
        assertEquals("Sermon: Hope\nPastor Ann on hope in hard times.\n${PAGES}welcome.html",
            shared[4].getStringExtra(Intent.EXTRA_TEXT))

        // An entry of type news is shared with the subject Blog post, like the first row.
        activity.shareEntry(RecentEntry.fromJson(activity.church, JSONObject().put("id", "n1").put("type", "news").put("title", "News")))
        assertEquals("Blog post", sharedIntent(activity).getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun downloadsListOpensSelectsAndDeletes() {
        val activity = launch()
        // A new session: the blog area the downloads come from was never opened.
        val blogs = activity.church.getAreaById("blogs") as AbstractBasicFeedArea
        blogs.clearEntries()
        val dao = app.database.downloadItemDao()
        offMain {
            // One completed item and one queued item, both from the blogs area. The click below
            // shows that the completed blog-camp item is row 1.
            dao.insert(DownloadItem(PAGES + "blog-camp.html", "blogs", "b2", "Youth camp report", null, Status.COMPLETED.value, 10, 10),
                DownloadItem(PAGES + "blog-elders.html", "blogs", "b3", "New elders", null, Status.QUEUED.value, 0, 0))
        }
        var rows = list(open<DownloadsFragment>(activity, "downloads"), 2)
        // Row 0 is the queued item and shows a progress bar. The completed row shows a status
        // glyph instead.
        assertEquals(View.VISIBLE, DownloadItemBinding.bind(rows.getChildAt(0)).progressBar.visibility)
        assertEquals("\uf00c", DownloadItemBinding.bind(rows.getChildAt(1)).statusGlyph.text.toString())

        // Opening a download needs the blog area's entries, which clearEntries emptied. The wait
        // lets them load again.
        waitFor { blogs.isLoaded }
        rows.getChildAt(1).performClick()
        assertEquals(PAGES + "blog-camp.html", shadowOf(webView(content(activity))).lastLoadedUrl)
        // Going back to the list creates new row views, so rows is fetched again below.
        activity.supportFragmentManager.popBackStackImmediate()
        val downloads = content<DownloadsFragment>(activity)
        rows = list(downloads, 2)

        rows.getChildAt(0).performLongClick()
        // The long click starts selection mode. Its menu then runs select all, followed by delete
        // all.
        val mode = DownloadsFragment::class.java.getDeclaredField("actionMode").also { it.isAccessible = true }
            .get(downloads) as ActionMode
        mode.menu.performIdentifierAction(R.id.menu_downloads_selectAll, 0)
        idle()
        assertTrue((0 until 2).all { DownloadItemBinding.bind(rows.getChildAt(it)).checkbox.isChecked })
        mode.menu.performIdentifierAction(R.id.menu_downloads_deleteAll, 0)
        // Deletion completes later, so the wait ends once the adapter is empty, and then the empty
        // message is checked.
        waitFor { rows.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, downloads.requireView().findViewById<View>(R.id.empty_message).visibility)
    }

    @Test
    fun linkAreasOpenInAppOrOutside() {
        val activity = launch()
        assertEquals(PAGES + "bible.html", shadowOf(webView(open<WebBrowserFragment<*>>(activity, "bible"))).lastLoadedUrl)
        // give holds an outside link, so it starts another activity instead of changing the
        // content.
        activity.selectArea("give")
        assertEquals("https://give.grace.example/", started(activity).dataString)
    }

    @Test
    fun blogItemOpensItsDetailWithShare() {
        val activity = launch()
        // Row 1 of the blog list is the youth camp report.
        list(open<StylableFeedFragment>(activity, "blogs"), 3).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = content<WebBrowserFragment<*>>(activity)
        assertEquals(PAGES + "blog-camp.html", shadowOf(webView(detail)).lastLoadedUrl)
        assertEquals("Youth camp report", activity.title.toString())

        // The share item sends the title, a blank line and then the link.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.menu_share_blog))
        assertEquals("Youth camp report\n\n${PAGES}blog-camp.html", sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stylableGridSpacesItsColumns() {
        val activity = launch()
        fun offsets(areaId: String): List<Rect> {
            // Collects the offsets that the list's first item decoration gives to each of the
            // first three children.
            val rows = list(open<StylableFeedFragment>(activity, areaId), 3)
            return (0 until 3).map { i ->
                Rect().also { rows.getItemDecorationAt(0).getItemOffsets(it, rows.getChildAt(i), rows, RecyclerView.State()) }
            }
        }
        // Converts dp to pixels and truncates to whole pixels, matching the integer Rect fields.
        fun px(vararg dp: Float) = dp.map { ThemeHelper.dipToPixels(it).toInt() }
        val blogs = offsets("blogs")
        // In the blogs grid, outer edges get 12 dp and the edges between items get 6 dp. Item 0 is
        // top left and item 1 top right. Item 2 starts the next row and is also the last row, so
        // its top is 6 and its bottom is 12.
        assertEquals(px(12f, 12f, 6f, 6f), blogs[0].let { listOf(it.left, it.top, it.right, it.bottom) })
        assertEquals(px(6f, 12f, 12f, 6f), blogs[1].let { listOf(it.left, it.top, it.right, it.bottom) })
        assertEquals(px(12f, 6f, 6f, 12f), blogs[2].let { listOf(it.left, it.top, it.right, it.bottom) })
        val photos = offsets("photos")
        // Photos use a different spacing, and only the first item's offsets are checked.
        assertEquals(px(8f, 6f, 2f, 0f), photos[0].let { listOf(it.left, it.top, it.right, it.bottom) })
    }
}
