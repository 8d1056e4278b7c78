/*
 * THubManager keeps the signed-in THub user and session token, and stores both in the app settings
 * so they survive a restart. onCreate has to run first: it sets up TCMTHubManager, follows church
 * changes, checks any stored token with the server and then rebuilds the user from the settings. A
 * login stores the token and then assigns the user through retrieveUserProfile. Each assignment to
 * currentUser writes the settings, connects or disconnects Pusher, updates the user view model and
 * logs the current church in or out. The user's organization follows the current church, and the
 * server is updated from a background IO scope.
 */
package com.vallenor.library.features.thub

import android.util.Log
import arrow.core.Either
import arrow.core.Either.Left
import arrow.core.Either.Right
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.common.chats.PusherClient
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import com.vallenor.library.notifications.NotificationsRepository
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.IOUtils
import com.vallenor.library.util.listOfNotNullOrBlank
import com.vallenor.library.viewmodel.UserViewModel
import com.cyvaro.kmm.thub.TCMTHubManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONException

object THubManager {
    private const val DEBUG = false

    private val TAG = THubManager::class.java.simpleName

    // utils/shared prefs
    private const val THUB_ACCOUNT_EMAIL = "com.vallenor.library.thub.THubUtils.THUB_ACCOUNT_EMAIL"
    private const val THUB_USER_ID = "com.vallenor.library.thub.THubUtils.THUB_USER_ID"
    private const val THUB_EMAIL = "com.vallenor.library.thub.THubUtils.THUB_EMAIL"
    private const val THUB_FIRST_NAME = "com.vallenor.library.thub.THubUtils.THUB_FIRST_NAME"
    private const val THUB_LAST_NAME = "com.vallenor.library.thub.THubUtils.THUB_LAST_NAME"
    private const val THUB_IS_ACCOUNT_OWNER = "com.vallenor.library.thub.THubUtils.THUB_IS_ACCOUNT_OWNER"
    private const val THUB_SESSION_TOKEN = "com.vallenor.library.thub.THubUtils.THUB_SESSION_TOKEN"
    /**
     * The base URL goes directly in front of "me", so it has to carry its own trailing separator;
     * the access token fills the second slot.
     */
    private const val FACEBOOK_USER_DATA_ENDPOINT_TEMPLATE = "%1\$sme?fields=id,first_name,middle_name,last_name,email&access_token=%2\$s"
    private const val THUB_TOKEN_HEADER = "Authorization"

    private val app = LibApplication.getInstance()
    private val settings = app.settings
    /**
     * This is read once when the object starts up, and a null value means logged out for
     * isLoggedIn.
     */
    private var sessionToken: String? = settings.getString(THUB_SESSION_TOKEN, null)

    /**
     * Coroutines launched here belong to no screen, so a logout or organization update keeps
     * running after its caller goes away.
     */
    private val ioScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * The setter is where all login and logout side effects happen, so even re-assigning the same
     * user rewrites the settings and reconnects Pusher.
     */
    private var currentUser: User? = null
        set(value) {
            // The users cache is cleared only when the id changes, which includes going from no
            // user to a user and back; assigning a user with the same id keeps the cache.
            if (field?.tHubUserId != value?.tHubUserId) {
                AppsUsersRepository.resetUsersCache()
            }
            field = value
            // The setter writes only the profile keys; THUB_EMAIL and the session token are left
            // untouched here.
            settings.edit()
                .apply {
                    if (value == null) {
                        // log out
                        remove(THUB_USER_ID)
                        remove(THUB_FIRST_NAME)
                        remove(THUB_LAST_NAME)
                        remove(THUB_ACCOUNT_EMAIL)
                        remove(THUB_IS_ACCOUNT_OWNER)
                    } else {
                        // log in
                        putString(THUB_USER_ID, value.tHubUserId)
                        putString(THUB_ACCOUNT_EMAIL, value.email)
                        putString(THUB_FIRST_NAME, value.firstName)
                        putString(THUB_LAST_NAME, value.lastName)
                        putBoolean(THUB_IS_ACCOUNT_OWNER, value.isAccountOwner)
                    }
                }.apply()

            if (value != null) {
                // By this point currentUser already holds value, because the backing field was
                // assigned above.
                PeopleProfileRepository.restoreUserProfileFromLocal(currentUser)
                PusherClient.connectWithUser(
                    value,
                    ChurchRepository.getChurchViewModel().getChurch().value,
                )
                userViewModel.setUser(value)
            } else {
                userViewModel.clearUser()
                PusherClient.disconnect()
            }

            // A user without an organization id, or no user at all, logs the church out; logging
            // it in is left to setOrganization.
            val church = ChurchRepository.getCurrentChurch()
            church?.let {
                if (value?.organizationId == null) {
                    it.onUserLogout()
                }
            }
        }

    val userViewModel = UserViewModel(app)

    // repos
    private val appDataRepository = AppsUserDataRepository
    internal val hubRepository = THubRepository
    internal val notificationsRepository = NotificationsRepository

    val user: User?
        get() = currentUser

    val firstName: String?
        get() = user?.firstName

    val email: String?
        get() = user?.email

    /**
     * Without a THub token this is an empty string, and bearerHeaders still sends the header with
     * that empty value.
     */
    val bearerToken: String
        get() {
            TCMTHubManager.getLatestBearerToken()?.let {
                return "Bearer $it"
            }

            return ""
        }

    val bearerHeaders: MutableMap<String, String>
        get() {
            val headers: MutableMap<String, String> = hashMapOf()
            headers[THUB_TOKEN_HEADER] = bearerToken
            return headers
        }

    /**
     * A user can be restored from the settings while no token is stored, so being identified
     * requires both.
     */
    fun isIdentified(): Boolean = isLoggedIn() && user != null

    fun getUserId(): String? = user?.tHubUserId

    fun isLoggedIn(): Boolean = sessionToken != null
    fun requireUser(): User {
        return currentUser ?: throw IllegalStateException("User not logged in")
    }

    fun onCreate() {
        TCMTHubManager.setup(app.getString(R.string.thub_server_url))
        // The observer is never removed, so every later church change runs setOrganization against
        // whichever user is current.
        ChurchRepository.getChurchViewModel().getChurch().observeForever { church ->
            setOrganization(church)
        }

        // This blocks the calling thread until the token check with THub returns.
        runBlocking {
            loadSessionState()
        }

        // shared prefs
        val settings = app.settings
        // This runs after loadSessionState, so the settings already show its outcome: a rejected
        // token has removed THUB_USER_ID and nothing is restored.
        settings.getString(THUB_USER_ID, null)?.let { userId ->
            val email = settings.getString(THUB_ACCOUNT_EMAIL, "")!!
            val firstName = settings.getString(THUB_FIRST_NAME, "")!!
            val lastName = settings.getString(THUB_LAST_NAME, "")!!

            val user = User(userId, email, firstName, lastName)
            user.isAccountOwner = settings.getBoolean(THUB_IS_ACCOUNT_OWNER, false)
            // A stored THUB_EMAIL replaces the account email, but nothing in this object writes
            // that key.
            settings.getString(THUB_EMAIL, null)?.let { email ->
                user.email = email
            }
            // Assigning through the setter rewrites the preferences and connects Pusher for the
            // restored user, who is then linked to the current church like a logged-in one.
            currentUser = user
            setOrganization(ChurchRepository.getCurrentChurch())
        }
    }

    /**
     * A church with an organization id is logged in and one without is logged out; a null church
     * is ignored.
     */
    private fun setChurch(church: Church?) {
        if (church?.organizationId != null) {
            church.onUserLogin()
        } else {
            church?.onUserLogout()
        }
    }

    /**
     * Example: a user in organization "A" opens a church in "B", so the user changes to "B", the
     * church logs in and the server is told in the background. With no user, Pusher is
     * disconnected. With a user but no church, nothing happens.
     */
    private fun setOrganization(church: Church?) {
        currentUser?.let { user ->
            if (church != null) {
                val organizationId = church.organizationId
                if (organizationId != user.organizationId) {
                    user.organizationId = organizationId
                    setChurch(church)
                    ioScope.launch {
                        updateOrganization(organizationId, user, church)
                    }
                } else {
                    setChurch(church)
                    return
                }
            }
        } ?: run {
            PusherClient.disconnect()
        }
    }

    /**
     * Changes the in-memory token and the stored one together, so isLoggedIn stays the same across
     * a restart.
     */
    private fun setSessionToken(value: String?) {
        sessionToken = value
        app.settings.edit().apply {
            if (value == null) {
                remove(THUB_SESSION_TOKEN)
            } else {
                putString(THUB_SESSION_TOKEN, value)
            }
        }.apply()
    }

    enum class AUTH_TYPE {
        USER_PASSWORD,
        FACEBOOK,
    }

    enum class LOGIN_RESULT {
        NOT_LOGGED_IN,
        LOGGED_IN,
        LOGGED_IN_AND_DATA_RESTORED,
    }

    /**
     * A login error is returned unchanged. A successful login is never turned into an error by
     * data restore: a failed load, a false restore or a JSONException all give LOGGED_IN.
     */
    suspend fun loginWithEmailPassword(
        activity: ChurchActivity,
        email: String,
        password: String,
    ): Either<ErrorResult, LOGIN_RESULT> {
        return when (val result = hubRepository.loginWithPassword(email, password)) {
            is Left -> result
            is Right -> {
                // The token is stored before the profile, so the church and Pusher side effects
                // triggered by the user assignment already see a logged-in session.
                setSessionToken(result.value.sessionToken)
                retrieveUserProfile(result.value.user)

                if (user == null) {
                    return Right(LOGIN_RESULT.LOGGED_IN)
                }

                // trying to restore the data
                when (val appsData = appDataRepository.loadAppData()) {
                    is Right -> {
                        try {
                            if (appDataRepository.restoreAppData(activity, appsData.value)) {
                                Right(LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED)
                            } else {
                                Right(LOGIN_RESULT.LOGGED_IN)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Right(LOGIN_RESULT.LOGGED_IN)
                        }
                    }
                    else -> Right(LOGIN_RESULT.LOGGED_IN)
                }
            }
        }
    }

    /**
     * This follows the same token, profile and restore sequence as the password login, with a
     * Facebook token as the credential.
     */
    suspend fun loginWithFacebook(
        activity: ChurchActivity,
        fbToken: String,
    ): Either<ErrorResult, LOGIN_RESULT> {
        return when (
            val result = hubRepository.loginWithFacebook(fbToken)
        ) {
            is Left -> result
            is Right -> {
                setSessionToken(result.value.sessionToken)
                retrieveUserProfile(result.value.user)

                if (user == null) {
                    return Right(LOGIN_RESULT.LOGGED_IN)
                }

                // trying to restore the data
                when (val appsData = appDataRepository.loadAppData()) {
                    is Right -> {
                        try {
                            if (appDataRepository.restoreAppData(activity, appsData.value)) {
                                Right(LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED)
                            } else {
                                Right(LOGIN_RESULT.LOGGED_IN)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Right(LOGIN_RESULT.LOGGED_IN)
                        }
                    }
                    else -> Right(LOGIN_RESULT.LOGGED_IN)
                }
            }
        }
    }

    /**
     * Returns at once, so the user and token are still present until the coroutine has run.
     */
    fun logout() {
        ioScope.launch {
            logoutSession()
        }
    }

    /**
     * A saved session token is checked with THub: a valid one brings its user back, a rejected one
     * ends the session. Without a connection the stored user is kept.
     */
    private suspend fun loadSessionState() {
        val token = sessionToken ?: return
        // On success, the user returned by THub is stored again through retrieveUserProfile.
        when (val result = hubRepository.restoreUserSession(token)) {
            is Right -> retrieveUserProfile(result.value.user)
            is Left -> if (result.value.cause != "Connection Error") resetUserSession()
        }
    }

    suspend fun createAccount(
        email: String,
        password: String,
        firstName: String,
        lastName: String,
        pin: String,
    ): Either<ErrorResult, Boolean> = hubRepository.createAccount(email, password, firstName, lastName, pin)

    private suspend fun logoutSession() {
        // The server's answer is not checked, so the local session is cleared whatever it returns.
        hubRepository.logout()
        resetUserSession()
    }

    /**
     * Failures are only logged, and the user's organizationId has already been changed locally, so
     * nothing tries again.
     */
    private suspend fun updateOrganization(organizationId: String?, user: User, church: Church) {
        hubRepository.updateOrganization(organizationId).onLeft {
            Log.w(TAG, "updateOrganization() ${user.tHubUserId} in ${church.id}: $it")
        }
    }

    internal fun resetUserSession() {
        // -- This sets the session and user to null and triggers
        //    the removal in local storage, etc.
        setSessionToken(null)
        // Clearing the token first means isLoggedIn is already false when the currentUser setter
        // runs its logout side effects.
        setChurch(null)
        currentUser = null
    }

    /**
     * Returns email, first name and last name in that order, or null if the request or parsing
     * throws. Fields that are absent come back as empty strings.
     */
    fun retrieveFacebookUserData(facebookAccessToken: String): Array<String>? {
        return try {
            val jObject = app.loader.getJSONContent(
                String.format(FACEBOOK_USER_DATA_ENDPOINT_TEMPLATE, app.getString(R.string.facebook_server_url), facebookAccessToken),
                IOUtils.SOURCE.LATEST_CONTENT,
            )
            val email = jObject.optString("email")
            // First and middle names are joined with blank parts skipped, so "Ann" with "Marie"
            // gives "Ann Marie" and "Ann" with "" gives "Ann".
            val firstName = listOfNotNullOrBlank(jObject.optString("first_name"), jObject.optString("middle_name")).joinToString(" ")
            val lastName = jObject.optString("last_name")
            arrayOf(email, firstName, lastName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The setter then writes the same keys again and also isAccountOwner, after which the user is
     * linked to the current church.
     */
    internal fun retrieveUserProfile(newUser: User) {
        app.settings.edit()
            .putString(THUB_USER_ID, newUser.tHubUserId)
            .putString(THUB_ACCOUNT_EMAIL, newUser.email)
            .putString(THUB_FIRST_NAME, newUser.firstName)
            .putString(THUB_LAST_NAME, newUser.lastName).apply()
        currentUser = newUser

        setOrganization(ChurchRepository.getCurrentChurch())
    }
}
