/*
 * Robolectric tests drive the groups area of ChurchActivity against a ChurchStandIn server fed
 * from a temporary copy of stubs/data. They cover the bound card rows, a tap that opens
 * PeopleGroupDetailsActivity, the join button texts, a row detached during a join, a failed join's
 * error, and back closing the pending requests panel first. Before each test, openGroupsArea waits
 * in order for the church to load, the groups fragment to get a view, and its adapter to hold
 * three items. Rows are read through their view holders, and waitFor pumps the main looper until
 * the server's answers show up.
 */
package com.vallenor.library.features.peoplegroups

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemGroupBinding
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.model.PeopleGroup
import com.vallenor.stubs.ChurchStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

/**
 * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, and the
 * cast in row then throws; the 2000dp height gives the list room to lay out every row the tests
 * read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GroupsTest {
    private lateinit var controller: ActivityController<ChurchActivity>
    /**
     * Read through the controller on each use, so it is only valid once setUp has built the
     * activity.
     */
    private val activity get() = controller.get()

    @Before
    fun openGroupsArea() {
        // A fresh copy of the sample data, so the stand-in holds no join requests of other tests.
        val data = Files.createTempDirectory("groups").toFile()
        // The true flag overwrites any files already in the new temp directory.
        File("stubs/data").copyRecursively(data, true)
        ChurchStandIn.start(data, 8401)
        val intent = Intent(RuntimeEnvironment.getApplication(), ChurchActivity::class.java)
            .putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "grace")
        controller = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup()
        // selectArea needs the loaded church, so this wait must come first.
        waitFor { activity.church != null }
        activity.selectArea("groups")
        waitFor { activity.supportFragmentManager.findFragmentByTag("groups")?.view != null }
        // Three items means positions 0 to 2 exist for the row lookups in the tests.
        waitFor { fragment().binding.groupsList.adapter?.itemCount == 3 }
    }

    @After
    fun close() = controller.close()

    /**
     * Fails if no fragment carries the "groups" tag or it is another type.
     */
    private fun fragment() = activity.supportFragmentManager.findFragmentByTag("groups") as GroupsListFragment

    /**
     * Null while the pending requests panel is closed.
     */
    private fun panel() = activity.supportFragmentManager.fragments.filterIsInstance<PendingRequestsFragment>().firstOrNull()

    /**
     * Throws if the position has no laid-out holder.
     */
    private fun row(list: RecyclerView, position: Int): ListitemGroupBinding =
        (list.findViewHolderForAdapterPosition(position) as GroupsListAdapter.GroupViewHolder).binding

    private fun row(position: Int) = row(fragment().binding.groupsList, position)

    /**
     * Collects TextView texts depth first; for example, a members list with two TextViews "AB" and
     * "BC" gives ["AB", "BC"], and views that are neither add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Each round pumps the main looper and then sleeps so server threads can answer; the final
     * assert checks the condition once more after round 500.
     */
    private fun waitFor(done: () -> Boolean) {
        // A number of looper rounds, not a clock time, so a busy machine only takes longer.
        for (round in 1..500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun listShowsGroupCardsAndATapOpensTheGroup() {
        val youth = row(0)
        val prayer = row(1)
        assertEquals("Youth Group", youth.groupName.text)
        assertEquals("Fridays at 7 pm", youth.groupMemberCount.text)
        assertEquals(listOf("AB", "BC"), texts(youth.membersList))
        assertFalse(youth.groupPrivate.isVisible)
        assertEquals("Join", youth.joinButton.text)
        assertEquals("Prayer Team", prayer.groupName.text)
        assertEquals("3 members", prayer.groupMemberCount.text)
        assertTrue(prayer.groupPrivate.isVisible)
        assertEquals("Request to join", prayer.joinButton.text)
        assertFalse("a closed group takes no requests", row(2).joinButton.isVisible)
        // The banner image arrives after the row text, so it is polled instead of checked at once.
        waitFor { prayer.groupBanner.drawable != null }

        youth.groupCard.performClick()
        // Takes the intent the card tap recorded and builds the details screen from it.
        val opened = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(PeopleGroupDetailsActivity::class.java, opened).setup().get()
        assertEquals("Youth Group", details.title)
        assertEquals("anna bell\nben carter", details.findViewById<TextView>(R.id.group_member_names).text.toString())
    }

    @Test
    fun joinShowsJoiningThenJoinedOrPendingApproval() {
        // The texts each button shows, in order: the stand-in may answer before the next look.
        val shown = (0..1).map { position -> mutableListOf<String>().also { texts -> row(position).joinButton.doAfterTextChanged { texts += it.toString() } } }
        row(0).joinButton.performClick()
        row(1).joinButton.performClick()

        // Waits on the last recorded texts, since the buttons' final texts depend on the server's
        // replies.
        waitFor { shown[0].lastOrNull() == "Joined" && shown[1].lastOrNull() == "Pending approval" }
        // distinct drops repeats, such as the same text set again on a rebind.
        assertEquals(listOf("Joining…", "Joined"), shown[0].distinct())
        assertEquals(listOf("Sending request…", "Pending approval"), shown[1].distinct())
        // A joined group's button no longer takes clicks.
        assertFalse(row(0).joinButton.isClickable)
    }

    @Test
    fun aDetachedRowCatchesUpAndAFailedJoinShowsTheErrorSnackbar() {
        val adapter = fragment().binding.groupsList.adapter as GroupsListAdapter
        val holder = fragment().binding.groupsList.findViewHolderForAdapterPosition(0) as GroupsListAdapter.GroupViewHolder
        // Fetched by the instance name for item 0, so this is the same view model the first row is
        // bound to.
        val model = fragment().viewModelProvider!!.get(
            UserGroupItemViewModel.getViewModelInstanceName(adapter.currentList[0]), UserGroupItemViewModel::class.java
        )
        // While detached, the holder keeps its old text; the join's result only reaches it when it
        // is attached again.
        adapter.onViewDetachedFromWindow(holder)
        model.join()
        waitFor { model.joinStatus.value == PeopleGroup.JOIN_STATE.JOINED }
        assertEquals("Join", holder.binding.joinButton.text)
        adapter.onViewAttachedToWindow(holder)
        assertEquals("Joined", holder.binding.joinButton.text)

        // An id the server does not know makes the next join fail.
        model.setGroupValue(PeopleGroup(activity.church, JSONObject().put("id", "gone").put("title", "Gone")))
        model.join()
        // The error is found by searching every text under the window's decor view.
        waitFor { texts(activity.window.decorView).containsAll(listOf("Join error", "unknown group")) }
        assertEquals("Join", holder.binding.joinButton.text)
    }

    @Test
    fun backClosesThePendingRequestsPanelFirst() {
        row(1).joinButton.performClick()
        waitFor { row(1).joinButton.text == "Pending approval" }
        fragment().binding.pendingRequestsButton.performClick()
        waitFor { panel()?.view != null }
        // The panel lists only the one pending request made above.
        waitFor { panel()!!.binding.groupsList.adapter?.itemCount == 1 }
        val card = row(panel()!!.binding.groupsList, 0)
        assertEquals("Prayer Team", card.groupName.text)
        assertFalse(card.joinButton.isVisible)
        assertFalse(panel()!!.binding.pendingRequestsButton.isVisible)

        activity.onBackPressed()
        // Checked with no looper round in between, so the panel must be gone as soon as back
        // returns.
        assertNull(panel())
        assertFalse(activity.isFinishing)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("groups"))
    }
}
