/*
 * Robolectric tests of ChurchActivity's account bottom sheet, run against ChurchStandIn and
 * THubStandIn servers that start once for the whole class. They cover sessions restored or cleared
 * at start, login errors, Facebook sign-in through a WebView, the sign-up wizard, password reset,
 * the profile and photo upload, logout, organization linking, and bearer refresh on a 401. Because
 * THubManager is a single shared object and the servers keep their data between tests, signedOut
 * logs out and resets the session before each test, and the accounts counter gives every test new
 * e-mails. Screens are reached through openAccount and sheet, while waitFor and settle pump the
 * main looper until server answers arrive.
 */
package com.vallenor.library.features.thub

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.canhub.cropper.CropImage
import com.cyvaro.kmm.thub.TCMTHubManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.stubs.ChurchStandIn
import com.vallenor.stubs.THubStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class AccountTest {

    companion object {
        /**
         * Never reset, so each account made in this class gets an e-mail no earlier test used on
         * the still-running servers.
         */
        private var accounts = 0

        @BeforeClass @JvmStatic
        fun servers() {
            ChurchStandIn.start(File("stubs/data"), 8401)
            THubStandIn.start(8402, 8405)
        }

        /**
         * Advances the main looper's clock by ms and runs every task due by then.
         */
        fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /**
         * Each round advances the looper 20 ms and sleeps 20 ms; after 500 rounds the last check
         * fails with "timed out".
         */
        fun waitFor(done: () -> Boolean) {
            // A number of looper rounds, not a clock time, so a busy machine only takes longer.
            for (round in 1..500) {
                if (done()) break
                idle()
                Thread.sleep(20)
            }
            assertTrue("timed out", done())
        }

        /** A new account on the sign-in stand-in ("Ann Lee", password secret1); its e-mail. */
        fun account(ownerOf: String? = null): String {
            // The pre-increment makes the first call give user1, the second user2, and so on.
            val email = "user${++accounts}@example.org"
            // A non-null result from createAccount fails the test; ownerOf is passed through
            // unchanged.
            assertNull(THubStandIn.createAccount(email, "secret1", "Ann", "Lee", "1234", ownerOf))
            return email
        }

        fun launch(): ChurchActivity {
            val intent = Intent(LibApplication.getInstance(), ChurchActivity::class.java)
                .putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "grace")
            val activity = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup().get()
            // Both the church and a current area must be set before the account menu can be
            // opened.
            waitFor { activity.church?.id == "grace" && activity.currentArea != null }
            return activity
        }

        @Suppress("UNCHECKED_CAST")
        fun <F : Fragment> sheet(activity: ChurchActivity): F {
            idle()
            return activity.supportFragmentManager.findFragmentById(R.id.authentication_content) as F
        }

        /**
         * Reads the state of the bottom sheet behavior attached to the bottom_sheet_authentication
         * view.
         */
        fun sheetState(activity: ChurchActivity) =
            BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet_authentication)).state

        fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).performClick()

        /**
         * An id may name a TextInputLayout or the field itself; for a layout, the text goes into
         * its inner EditText.
         */
        fun type(fragment: Fragment, id: Int, text: String) {
            val view = fragment.requireView().findViewById<View>(id)
            (if (view is TextInputLayout) view.editText!! else view as EditText).setText(text)
        }

        /** The account area, as the menu opens it: the login screen while nobody is signed in. */
        fun openAccount(activity: ChurchActivity): Fragment {
            // The !! fails if the church has no profile area.
            activity.selectArea(activity.church.getAreaById("profile")!!, null)
            return sheet(activity)
        }

        fun login(activity: ChurchActivity, email: String) {
            val screen = openAccount(activity) as UserPasswordFragment
            type(screen, R.id.username, email)
            type(screen, R.id.password, "secret1")
            click(screen, R.id.login_button)
            // Signed in, and the login sheet has closed.
            waitFor { THubManager.isIdentified() && THubManager.email == email && sheetState(activity) == BottomSheetBehavior.STATE_HIDDEN }
        }

        /**
         * Reads the message of the newest dialog, which must be an AlertDialog.
         */
        fun dialogText(): String {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        }
    }

    /**
     * Reads THubManager's private settings field by reflection so
     * logoutClearsTheSessionTheUserAndTheStoredEmail can look at what it stores.
     */
    private val tHubSettings
        get() = THubManager::class.java.getDeclaredField("settings").apply { isAccessible = true }
            .get(THubManager) as android.content.SharedPreferences

    @Before
    fun signedOut() {
        // Logs out on the server first, then clears the local session, then runs the follow-up
        // work on the looper.
        runBlocking { THubRepository.logout() }
        THubManager.resetUserSession()
        idle()
    }

    @Test
    fun savedSessionBringsTheUserBackAtStart() {
        val email = account()
        login(launch(), email)
        val bearer = THubManager.bearerToken
        // Makes the saved access token stale, so a working restore must obtain a new bearer.
        THubStandIn.expireAccessTokens()

        // The asserts follow directly, so what they check is in place by the time onCreate
        // returns.
        THubManager.onCreate()

        assertTrue(THubManager.isIdentified())
        assertEquals(email, THubManager.email)
        assertNotEquals(bearer, THubManager.bearerToken)
    }

    @Test
    fun sessionEndedOnTheServerIsClearedAtStart() {
        login(launch(), account())
        // Ends the session on the server while the app still keeps it locally.
        runBlocking { TCMTHubManager.logout() }

        THubManager.onCreate()

        assertFalse(THubManager.isLoggedIn())
        assertNull(THubManager.user)
        // A signed-out session holds an empty bearer, not null.
        assertEquals("", THubManager.bearerToken)
    }

    @Test
    fun loginWithEmailAndPasswordAndItsErrors() {
        val email = account()
        val activity = launch()
        val screen = openAccount(activity) as UserPasswordFragment
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity))

        // With both fields empty, each field gets a Required error.
        click(screen, R.id.login_button)
        val view = screen.requireView()
        assertEquals("Required", view.findViewById<TextInputLayout>(R.id.username).error)
        assertEquals("Required", view.findViewById<TextInputLayout>(R.id.password).error)

        type(screen, R.id.username, email)
        type(screen, R.id.password, "wrong")
        click(screen, R.id.login_button)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Wrong e-mail or password", dialogText())
        assertFalse(THubManager.isLoggedIn())
        // Dismissed so the next wait sees only newer dialogs.
        ShadowDialog.getLatestDialog().dismiss()

        type(screen, R.id.password, "secret1")
        click(screen, R.id.login_button)
        waitFor { THubManager.isIdentified() && sheetState(activity) == BottomSheetBehavior.STATE_HIDDEN }
        assertEquals("Ann", THubManager.firstName)
    }

    @Test
    fun facebookLoginThenSignUpPrefilledFromTheProfile() {
        val email = "fb${++accounts}@example.org"
        THubStandIn.addFacebookUser(email, "Ann", "Marie", "Lee")
        val activity = launch()
        click(openAccount(activity), R.id.signup_button)
        click(sheet(activity), R.id.fb_button)
        val webView = sheet<OAuthWebFragment>(activity).requireView().findViewById<WebView>(R.id.webview)

        // The user logs in on the dialog, which redirects with an access token.
        val dialog = URL(shadowOf(webView).lastLoadedUrl + "&email=" + email).openConnection() as HttpURLConnection
        dialog.instanceFollowRedirects = false
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, dialog.getHeaderField("Location"))

        waitFor { activity.supportFragmentManager.findFragmentById(R.id.authentication_content) is SignUpFragment }
        val signUp = sheet<SignUpFragment>(activity).requireView()
        assertEquals(email, signUp.findViewById<EditText>(R.id.email).text.toString())
        // The field holding the e-mail taken from the profile cannot be edited.
        assertFalse(signUp.findViewById<View>(R.id.username).isEnabled)
        // The first and middle names of the Facebook profile are joined into the first-name field.
        assertEquals("Ann Marie", signUp.findViewById<EditText>(R.id.firstname_text).text.toString())
        assertEquals("Lee", signUp.findViewById<EditText>(R.id.lastname_text).text.toString())
    }

    @Test
    fun signUpWizardThenLogin() {
        val email = "new${++accounts}@example.org"
        val signUp = fillSignUp(launch(), email)
        // On the last step, this click submits the sign-up, and the user ends up signed in.
        click(signUp, R.id.next_button)

        waitFor { THubManager.isIdentified() && THubManager.email == email }
        assertTrue(THubStandIn.hasAccount(email))
    }

    @Test
    fun signUpFieldErrorsAndARefusedAccount() {
        val taken = account()
        val activity = launch()
        click(openAccount(activity), R.id.signup_button)
        val signUp = sheet<SignUpFragment>(activity)
        val view = signUp.requireView()
        // Null when the field shows no error.
        fun error(id: Int) = view.findViewById<TextInputLayout>(id).error?.toString()

        // This is the first step's continue button; with both fields empty, it stays on the step.
        click(signUp, R.id.login_button)
        assertEquals(listOf("Required", "Required"), listOf(error(R.id.username), error(R.id.password)))
        type(signUp, R.id.email, taken)
        // Typing into the field clears its Required error.
        assertNull(error(R.id.username))
        type(signUp, R.id.password_text, "secret1")
        click(signUp, R.id.login_button)
        click(signUp, R.id.next_button)
        assertEquals(listOf("Required", "Required"), listOf(error(R.id.firstname), error(R.id.lastname)))
        type(signUp, R.id.firstname_text, "Ann")
        type(signUp, R.id.lastname_text, "Lee")
        click(signUp, R.id.next_button)
        // A 2-digit PIN is too short.
        type(signUp, R.id.pin_text, "12")
        click(signUp, R.id.next_button)
        assertEquals("The PIN has 4 digits", error(R.id.pin))
        type(signUp, R.id.pin_text, "1234")
        type(signUp, R.id.confirmpin_text, "4321")
        click(signUp, R.id.next_button)
        assertEquals("The PINs are not the same", error(R.id.confirmpin))

        type(signUp, R.id.confirmpin_text, "1234")
        // The current step's divider has weight 3 and the others 1, so [1, 1, 3] means the third
        // step is current.
        val weights = { listOf(R.id.divider1, R.id.divider2, R.id.divider3)
            .map { (view.findViewById<View>(it).layoutParams as android.widget.LinearLayout.LayoutParams).weight } }
        // The move to the PIN step has finished, as it has by the time a user has typed the PINs.
        idle(500)
        assertEquals(listOf(1f, 1f, 3f), weights())
        click(signUp, R.id.next_button)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Only the end of the message is checked, since the dialog text has more before it.
        assertTrue(dialogText().endsWith("An account with this e-mail already exists"))
        // Back on the first step, with only its step marked as current.
        assertEquals(listOf(3f, 1f, 1f), weights())
        assertFalse(THubManager.isLoggedIn())
    }

    @Test
    fun forgotPasswordSendsTheResetAndSaysToCheckTheMail() {
        val email = account()
        val activity = launch()
        click(openAccount(activity), R.id.forgot_password_button)
        val forgot = sheet<ForgotPasswordFragment>(activity)
        // The reset button stays disabled until an e-mail is typed.
        assertFalse(forgot.requireView().findViewById<View>(R.id.reset_password).isEnabled)

        type(forgot, R.id.email, email)
        click(forgot, R.id.reset_password)

        // After the reset, the sheet returns to the login screen and shows the confirmation
        // dialog.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.authentication_content) is UserPasswordFragment }
        assertEquals(activity.getString(R.string.activity_thub_forgot_password_dialog_message), dialogText())
        assertTrue(THubStandIn.passwordResets().contains(email))
    }

    @Test
    fun notLoggedInPromptOpensLoginAndSignUp() {
        val activity = launch()
        activity.selectArea(activity.church.getAreaById("store")!!, null)
        // The prompt sits inside a fragment's child manager, so one level of children is searched.
        waitFor { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is NoLogedInFragment } }
        val prompt = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is NoLogedInFragment }

        click(prompt, R.id.login_button)
        assertTrue(sheet<Fragment>(activity) is UserPasswordFragment)
        // Opening login from the prompt also expands the sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity))
        click(prompt, R.id.signup_button)
        assertTrue(sheet<Fragment>(activity) is SignUpFragment)
    }

    @Test
    fun profileShowsTheUserAndTheChurchsAccountAreas() {
        val activity = launch()
        login(activity, account())
        val profile = openAccount(activity) as UserProfileFragment
        val view = profile.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        assertEquals("Ann Lee", text(R.id.user_name))
        assertEquals("Grace Community Church", text(R.id.church_name))
        for (id in listOf(R.id.my_details_button, R.id.giving_history_button, R.id.help_support_button)) {
            assertEquals(View.VISIBLE, view.findViewById<View>(id).visibility)
        }
        // The quick-give card fills in after a later server answer.
        waitFor { view.findViewById<View>(R.id.quick_give_button_visa).visibility == View.VISIBLE }
        assertEquals("Visa *4242", text(R.id.quick_give_button_visa))
        assertEquals("$50.00", text(R.id.quick_give_button_amount))
        assertEquals("Building fund", text(R.id.quick_give_button_fund))
        assertTrue(view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_alerts) != null)

        click(profile, R.id.help_support_button)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)

        click(profile, R.id.my_details_button)
        // Opening My details hides the sheet and switches the main area.
        waitFor { sheetState(activity) == BottomSheetBehavior.STATE_HIDDEN && activity.currentArea?.id == "my-details" }
        assertEquals("my-details", activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.tag)
        assertEquals("My details", activity.title.toString())
    }

    @Test
    fun profilePhotoIsCroppedUploadedAndShown() {
        val activity = launch()
        login(activity, account())
        val profile = openAccount(activity) as UserProfileFragment
        click(profile, R.id.profile_image_control)
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.camera_button)!!.performClick()
        // The camera button starts the cropper for a result; its intent is needed to send the
        // result back.
        val cropper = shadowOf(activity).nextStartedActivityForResult

        val photo = File.createTempFile("photo", ".jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Only the URI of the new JPEG matters here; the other arguments are empty values.
        val result = CropImage.ActivityResult(null, Uri.fromFile(photo), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        // Delivers the crop result as if the cropper had finished.
        shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK,
            Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))

        // The cropped photo replaces the default icon without its tint.
        waitFor { THubManager.userViewModel.profilePicture.value is Either.Left }
        assertNull(profile.requireView().findViewById<ImageView>(R.id.profile_image).imageTintList)
        // The user's avatar URL arrives after the upload, so both conditions are polled together.
        waitFor {
            THubManager.userViewModel.user.value?.avatarImageUrl != null &&
                THubManager.userViewModel.profilePicture.value is Either.Left
        }
        val avatar = URL(THubManager.user!!.avatarImageUrl).openStream().use { it.readBytes() }
        // The avatar the server serves matches the file byte for byte, so the photo was uploaded
        // unchanged.
        assertTrue(avatar.contentEquals(photo.readBytes()))
    }

    @Test
    fun logoutClearsTheSessionTheUserAndTheStoredEmail() {
        val email = account()
        login(launch(), email)
        // The login stored the e-mail in the settings.
        assertEquals(email, tHubSettings.all.values.firstOrNull { it == email })

        THubManager.logout()

        // The user field is cleared before the stored profile is removed, both on the IO thread.
        waitFor { !THubManager.isLoggedIn() && THubManager.user == null && !tHubSettings.all.values.contains(email) }
        assertEquals("", THubManager.bearerToken)
    }

    @Test
    fun userIsLinkedToTheChurchsOrganizationAfterLogin() {
        login(launch(), account())

        // Linking happens after login on its own, so me() is asked again until the organization
        // appears.
        waitFor { runBlocking { TCMTHubManager.me() }.data!!.organizations.any { it.id == "org-grace" } }
        assertEquals("org-grace", THubManager.user!!.organizationId)
    }

    @Test
    fun authorizedCallsRefreshTheBearerTokenOn401() {
        val email = account()
        login(launch(), email)
        val bearer = THubManager.bearerToken
        THubStandIn.expireAccessTokens()

        // This call succeeds after the expiry, and the bearer has changed, so the 401 led to a
        // refresh.
        assertEquals(email, runBlocking { TCMTHubManager.me() }.data!!.email)
        assertNotEquals(bearer, THubManager.bearerToken)

        // Once the session is over, the refresh fails and the call reports it.
        val end = URL("http://127.0.0.1:8402/auth/logout").openConnection() as HttpURLConnection
        end.requestMethod = "POST"
        end.setRequestProperty("Authorization", THubManager.bearerToken)
        assertEquals(200, end.responseCode)
        val me = runBlocking { THubRepository.getMe() }
        // getMe reports the failed refresh as a Left whose message starts with this prefix.
        assertTrue(me is Either.Left && me.value.message!!.startsWith("Unable to retrieve token"))
    }

    @Test
    fun savedUserIsLinkedToTheChurchsOrganizationAtStart() {
        login(launch(), account())

        // Running the start-up path again links the saved user to the church's organization.
        THubManager.onCreate()

        assertEquals("org-grace", THubManager.user!!.organizationId)
    }

    /** Waits for the server to take a started call, then for its answer; a crash handling it fails the test. */
    private fun settle(taken: () -> Boolean) {
        var crash: Throwable? = null
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            for (round in 1..500) {
                if (taken()) break
                idle()
                Thread.sleep(20)
            }
            repeat(25) { idle(); Thread.sleep(20) }
        } finally { main.uncaughtExceptionHandler = handler }
        assertNull(crash)
    }

    @Test
    fun leavingTheResetFormWhileItsCallRunsIsSafe() {
        val activity = launch()
        click(openAccount(activity), R.id.forgot_password_button)
        val forgot = sheet<ForgotPasswordFragment>(activity)
        val email = account()
        type(forgot, R.id.email, email)

        // Cancels right after sending, so the answer arrives after the form is gone.
        click(forgot, R.id.reset_password)
        click(forgot, R.id.cancel_button)
        settle { THubStandIn.passwordResets().contains(email) }

        assertTrue(sheet<Fragment>(activity) is UserPasswordFragment)
    }

    @Test
    fun leavingSignUpWhileTheAccountIsCreatedIsSafe() {
        val activity = launch()
        val email = "left${++accounts}@example.org"
        val signUp = fillSignUp(activity, email)

        click(signUp, R.id.next_button)
        // Leaves sign-up for login before the account creation has answered.
        click(signUp, R.id.signin_message)
        settle { THubStandIn.hasAccount(email) }

        assertTrue(sheet<Fragment>(activity) is UserPasswordFragment)
    }

    /** The sign-up wizard filled up to its last step. */
    private fun fillSignUp(activity: ChurchActivity, email: String): SignUpFragment {
        click(openAccount(activity), R.id.signup_button)
        val signUp = sheet<SignUpFragment>(activity)
        type(signUp, R.id.email, email)
        type(signUp, R.id.password_text, "secret1")
        click(signUp, R.id.login_button)
        type(signUp, R.id.firstname_text, "Ann")
        type(signUp, R.id.lastname_text, "Lee")
        click(signUp, R.id.next_button)
        type(signUp, R.id.pin_text, "1234")
        type(signUp, R.id.confirmpin_text, "1234")
        return signUp
    }

    /**
     * Opens sign-up and picks Facebook, giving the WebView inside OAuthWebFragment.
     */
    private fun facebookPage(activity: ChurchActivity): WebView {
        click(openAccount(activity), R.id.signup_button)
        click(sheet(activity), R.id.fb_button)
        return sheet<OAuthWebFragment>(activity).requireView().findViewById(R.id.webview)
    }

    @Test
    fun facebookLoginCancelledClosesTheSheet() {
        val activity = launch()
        val webView = facebookPage(activity)

        // A login-success redirect that carries an access_denied error, as when the user declines.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView,
            "https://www.facebook.com/connect/login_success.html?error=access_denied&error_reason=user_denied#_=_")

        waitFor { sheetState(activity) == BottomSheetBehavior.STATE_HIDDEN }
        assertFalse(THubManager.isLoggedIn())
    }

    @Test
    fun backFromAFacebookPopupShowsThePageAgain() {
        val activity = launch()
        val webView = facebookPage(activity)
        // Builds the message with a WebViewTransport, as a WebView passes to onCreateWindow for a
        // popup; the popup hides the page.
        val open = Message.obtain(Handler(Looper.getMainLooper()))
        open.obj = webView.WebViewTransport()
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, open)
        assertEquals(View.GONE, webView.visibility)

        sheet<OAuthWebFragment>(activity).onBackPressed()

        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun facebookPageFinishingAfterItsScreenIsGoneIsIgnored() {
        val activity = launch()
        val webView = facebookPage(activity)
        // Replaces the Facebook screen with the login screen before the page reports that it has
        // finished.
        activity.openUserPasswordLogin(null)
        idle()

        // The test passes if this late callback throws nothing.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
    }
}
