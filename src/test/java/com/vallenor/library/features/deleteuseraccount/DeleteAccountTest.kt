/*
 * Walks the delete-account flow: a signed-in user opens the church's delete-account area, whose
 * DeleteUserAccountFragment shows one child fragment per step, from the information or owner
 * warning to the password and the completed step. Helpers from AccountTest's companion launch the
 * activity, create and sign in an account and drive views, while step idles and returns the last
 * child fragment as the current step. Each test starts signed out, and THubStandIn is asked
 * directly whether the account still exists, so deletion is checked on the server and not only in
 * the UI.
 */
package com.vallenor.library.features.deleteuseraccount

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.features.thub.AccountTest.Companion.account
import com.vallenor.library.features.thub.AccountTest.Companion.click
import com.vallenor.library.features.thub.AccountTest.Companion.idle
import com.vallenor.library.features.thub.AccountTest.Companion.launch
import com.vallenor.library.features.thub.AccountTest.Companion.login
import com.vallenor.library.features.thub.AccountTest.Companion.sheetState
import com.vallenor.library.features.thub.AccountTest.Companion.type
import com.vallenor.library.features.thub.AccountTest.Companion.waitFor
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.THubRepository
import com.vallenor.stubs.ChurchStandIn
import com.vallenor.stubs.THubStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class DeleteAccountTest {

    companion object {
        @BeforeClass @JvmStatic
        fun servers() {
            // Both servers start once for the whole class, before the first test.
            ChurchStandIn.start(File("stubs/data"), 8401)
            THubStandIn.start(8402, 8405)
        }
    }

    private lateinit var activity: ChurchActivity
    private lateinit var email: String

    @Before
    fun signedOut() {
        // Logs out and clears the session before each test, so a sign-in from an earlier test
        // cannot carry over; idle lets posted work finish.
        runBlocking { THubRepository.logout() }
        THubManager.resetUserSession()
        idle()
    }

    /** Signs in and opens the church's delete-account area; the flow's screen. */
    private fun open(ownerOf: String? = null): DeleteUserAccountFragment {
        activity = launch()
        // Passing an organisation id gives an account that owns it, which the flow answers with
        // the owner warning instead of the information step.
        email = account(ownerOf)
        login(activity, email)
        // Opens the area directly rather than through the menu; the cast below fails if the
        // content frame holds another fragment.
        activity.selectArea(activity.church.getAreaById("delete-account")!!, null)
        idle()
        return content() as DeleteUserAccountFragment
    }

    private fun content(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun step(flow: DeleteUserAccountFragment): Fragment {
        idle()
        // The last child fragment is taken as the current step.
        return flow.childFragmentManager.fragments.last()
    }

    private fun toPasswordStep(): Pair<DeleteUserAccountFragment, Fragment> {
        val flow = open()
        click(step(flow), R.id.delete_button)
        // The cast fails the test if the delete button led anywhere but the password step.
        return flow to step(flow) as DeleteUserAccountVerifyPasswordFragment
    }

    private fun toCompletedStep(): Pair<DeleteUserAccountFragment, Fragment> {
        val (flow, password) = toPasswordStep()
        type(password, R.id.delete_account_password_input, "secret1")
        click(password, R.id.confirm_delete_button)
        waitFor { step(flow) is DeleteUserAccountCompletedFragment }
        return flow to step(flow)
    }

    @Test
    fun signedInUserSeesTheInformationAndAnOwnerTheWarning() {
        assertTrue(step(open()) is DeleteUserAccountInfoFragment)

        // Called directly to reset the session between the two opens in this one test.
        signedOut()
        assertTrue(step(open(ownerOf = "org-grace")) is DeleteUserAccountOwnerWarningFragment)
    }

    @Test
    fun cancelGoesBack() {
        val (flow, password) = toPasswordStep()

        click(password, R.id.cancel_button)
        idle()

        // Either state counts as going back: the flow is being removed, or the content frame no
        // longer holds it.
        assertTrue(flow.isRemoving || content() !is DeleteUserAccountFragment)
        assertTrue(THubStandIn.hasAccount(email))
    }

    @Test
    fun moreInfoOpensTheHelpPageAndTheOwnerWarningWritesToSupport() {
        click(step(open()), R.id.more_info)
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertTrue(help.dataString!!.contains("account-deletion"))

        signedOut()
        val flow = open(ownerOf = "org-grace")
        click(step(flow), R.id.email_support_button)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(activity.getString(R.string.default_email_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(activity.getString(R.string.delete_account_owner_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun passwordStepRefusesShortAndWrongPasswordsThenDeletes() {
        val (flow, password) = toPasswordStep()
        val view = password.requireView()
        val invalid = view.findViewById<View>(R.id.invalid_password_message)

        // A two-letter password is refused at once: the invalid message is visible right after the
        // click, with no wait.
        type(password, R.id.delete_account_password_input, "ab")
        click(password, R.id.confirm_delete_button)
        assertEquals(View.VISIBLE, invalid.visibility)

        type(password, R.id.delete_account_password_input, "wrongpass")
        click(password, R.id.confirm_delete_button)
        // A wrong password shows the waiting screen with its spinner animating, then hides it and
        // shows the invalid message, and the account still exists.
        waitFor { view.findViewById<View>(R.id.waiting_screen_spinner).animation != null }
        waitFor { view.findViewById<View>(R.id.waiting_screen).visibility == View.GONE }
        assertEquals(View.VISIBLE, invalid.visibility)
        assertTrue(THubStandIn.hasAccount(email))

        // The retry is handled once: one completed step.
        type(password, R.id.delete_account_password_input, "secret1")
        click(password, R.id.confirm_delete_button)
        waitFor { step(flow) is DeleteUserAccountCompletedFragment }
        // Extra idle time lets any repeated handling of the confirm show up before the completed
        // steps are counted.
        idle(500)
        assertFalse(THubStandIn.hasAccount(email))
        assertEquals(1, flow.childFragmentManager.fragments.count { it is DeleteUserAccountCompletedFragment })
    }

    @Test
    fun dismissLogsOutClosesTheSheetAndOpensHome() {
        val (_, completed) = toCompletedStep()

        click(completed, R.id.dismiss_button)

        // Dismissing must both log out and move the activity to the home area; the sheet must end
        // hidden.
        waitFor { !THubManager.isLoggedIn() && activity.currentArea?.id == "home" }
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity))
    }
}
