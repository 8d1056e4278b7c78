/*
 * Wraps the calls to TCMTHubManager for login, session restore, profile refresh, sign-up,
 * organization change, logout and account deletion. Each method turns a response or a thrown
 * exception into an Arrow Either, whose Left holds an ErrorResult with a title and a message. The
 * login and restore paths copy the response user's id, email and names into a User, set
 * isAccountOwner, and pair it with a session token in LoggedInUser. Every method catches
 * Exception. logout discards the error, and the others return it as a Left.
 */
package com.vallenor.library.features.thub

import android.util.Log
import arrow.core.Either
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.cyvaro.kmm.thub.TCMTHubManager

/**
 * THub Repository
 */
object THubRepository {

    private val TAG = THubRepository::class.java.simpleName
    /**
     * While false, the Log.d calls in refreshUser, restoreUserSession and getMe never run. Error
     * logs with Log.e are not gated by this flag.
     */
    private const val DEBUG = false

    /**
     * Holds the token that later calls can pass back to restoreUserSession, together with the User
     * built from the response.
     */
    data class LoggedInUser(val sessionToken: String, val user: User)

    suspend fun loginWithPassword(email: String, password: String) : Either<ErrorResult, LoggedInUser> {
        return try {
            val response = TCMTHubManager.login(email, password)
            // A null or blank token counts as failure even if a user came back. A server message
            // gives "Login error"; no message gives the generic "Indeterminate error".
            if(response.token.isNullOrBlank()) {
                if (response.message != null) {
                    val error = ErrorResult("Login error", response.message)
                    Either.Left(error)
                } else {
                    Log.e(TAG, "loginWithPassword() No response body from THub endpoint!!")
                    val error = ErrorResult("Indeterminate error", "An unknown error has occurred.")
                    Either.Left(error)
                }
            } else {
                // Reached only with a non-blank token. If the user is null here, the !! throws,
                // and the catch below reports it as a Connection Error.
                val user = User(
                    response.user!!.id,
                    response.user.email,
                    response.user.firstName,
                    response.user.lastName,
                )
                // The user is an owner if any of their organizations has owner set. Owner flags
                // [false, true] give true, and an empty list gives false.
                user.isAccountOwner = response.user.organizations.any { it.owner }
                val loggedInUser = LoggedInUser(response.token, user)

                Either.Right(loggedInUser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult("Connection Error", e.localizedMessage)
            Either.Left(error)
        }
    }

    suspend fun loginWithFacebook(facebookToken: String) : Either<ErrorResult, LoggedInUser> {
        return try {
            val response = TCMTHubManager.loginWithFacebook(facebookToken)
            // Unlike password login, any server message is ignored here. Every null or blank token
            // gives the same generic error.
            if(response.token.isNullOrBlank()) {
                Log.e(TAG, "loginWithFacebook() No response body from THub endpoint!!")
                val error = ErrorResult("Indeterminate error", "An unknown error has occurred.")
                Either.Left(error)
            } else {
                val user = User(
                    response.user!!.id,
                    response.user.email,
                    response.user.firstName,
                    response.user.lastName,
                )
                user.isAccountOwner = response.user.organizations.any { it.owner }
                val loggedInUser = LoggedInUser(response.token, user)

                Either.Right(loggedInUser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult("Connection Error", e.localizedMessage)
            Either.Left(error)
        }
    }

    /**
     * Right(true) only means the rebuilt User was passed on to THubManager. The User itself is not
     * returned to the caller.
     */
    suspend fun refreshUser() : Either<ErrorResult, Boolean> {
        return try {
            val response = TCMTHubManager.getCurrentUserSession()
            // Success depends on whether a user is present, not on whether a token is present.
            if ( response.user != null ) {
                val user = User(
                    response.user.id,
                    response.user.email,
                    response.user.firstName,
                    response.user.lastName,
                )
                user.isAccountOwner = response.user.organizations.any { it.owner }
                THubManager.retrieveUserProfile(user)
                Either.Right(true)
            } else {
                if (response.message != null) {
                    val error = ErrorResult("Login error", response.message)
                    if (DEBUG) {
                        Log.d(TAG, error.toString())
                    }
                    Either.Left(error)
                } else {
                    Log.e(TAG, "restoreUser() No response body from THub endpoint!!")
                    val error = ErrorResult("Indeterminate error", "An unknown error has occurred.")
                    Either.Left(error)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult("Connection Error", e.localizedMessage)
            Either.Left(error)
        }
    }

    /**
     * The response may be null, so both checks use safe calls. A null response skips both branches
     * that need a user or a message and ends in "Indeterminate error".
     */
    suspend fun restoreUserSession(sessionToken: String): Either<ErrorResult, LoggedInUser> {
        return try {
            val response = TCMTHubManager.restoreSession(sessionToken)
            if (response?.user != null) {
                val user = User(
                    response.user.id,
                    response.user.email,
                    response.user.firstName,
                    response.user.lastName,
                )
                user.isAccountOwner = response.user.organizations.any { it.owner }
                // The token in the result is the one passed in, not one read from the response.
                val loggedInUser = LoggedInUser(sessionToken, user)
                Either.Right(loggedInUser)
            } else {
                if (response?.message != null) {
                    val error = ErrorResult("Login error", response.message)
                    if (DEBUG) {
                        Log.d(TAG, error.toString())
                    }
                    Either.Left(error)
                } else {
                    Log.e(TAG, "restoreUser() No response body from THub endpoint!!")
                    val error = ErrorResult("Indeterminate error", "An unknown error has occurred.")
                    Either.Left(error)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult("Connection Error", e.localizedMessage)
            Either.Left(error)
        }
    }

    suspend fun resetPassword(email: String): Either<ErrorResult, Boolean> {
        return try {
            // A fixed redirect string is sent with the email. No response is inspected, so
            // Right(true) only means the call did not throw.
            TCMTHubManager.resetPassword(email, "example://redirect")
            Either.Right(true)
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult(
                "Connection Error", e.localizedMessage
            )
            Either.Left(error)
        }
    }

    suspend fun createAccount(email: String, password: String, firstName: String, lastName: String, pin: String): Either<ErrorResult, Boolean> {
        return try {
            // The pin is passed through unchanged. Success is decided only by response.error being
            // null.
            val response = TCMTHubManager.signUp(email, password, firstName, lastName, pin)
            if (response.error != null) {
                Either.Left(ErrorResult("Error", response.error.message))
            } else {
                Either.Right(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    suspend fun updateOrganization(organizationId: String?): Either<ErrorResult, Boolean> {
        return try {
            // A null organizationId is passed straight through, and its meaning is left to
            // TCMTHubManager.
            val response = TCMTHubManager.updateOrganization(organizationId)
            if (response.error != null) {
                Either.Left(ErrorResult("Error", response.error.message))
            } else {
                Either.Right(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * The local session ends even when THub cannot be told.
     */
    suspend fun logout() {
        // Failures are only printed, so the caller gets no signal that the server was not reached.
        try {
            TCMTHubManager.logout()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun deleteAccount(password: String): Either<ErrorResult, Boolean> {
        with(THubManager.user) {
            try {
                val apiResponse = TCMTHubManager.deleteAccount(password)
                return if (apiResponse.error != null) {
                    val error = ErrorResult("Error", apiResponse.error.message)
                    Either.Left(error)
                } else {
                    Either.Right(true)
                }
            } catch (exc: NullPointerException) {
                exc.printStackTrace()
                return Either.Right(true)
            } catch (exc: Exception) {
                exc.printStackTrace()
                val error = ErrorResult(
                    "Connection Error", exc.localizedMessage
                )
                return Either.Left(error)
            }
        }
    }

    /**
     * Unlike the login paths, this User gets no isAccountOwner value, so it keeps whatever User
     * sets by default.
     */
    suspend fun getMe() : Either<ErrorResult, User> {
        return try {
            val response = TCMTHubManager.me()
            // Success depends on response.data being present. Without data, the message decides
            // between "Access Token error" and the generic error.
            if ( response.data != null ) {
                val user = with(response.data) {
                    User(
                        this.id,
                        this.email,
                        this.firstName,
                        this.lastName,
                    )
                }
                Either.Right(user)
            } else {
                if (response.message != null) {
                    val error = ErrorResult("Access Token error", response.message)
                    if (DEBUG) {
                        Log.d(TAG, error.toString())
                    }
                    Either.Left(error)
                } else {
                    Log.e(TAG, "getAccessToken() No response body from THub endpoint!!")
                    val error = ErrorResult("Indeterminate error", "An unknown error has occurred.")
                    Either.Left(error)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = ErrorResult("Connection Error", e.localizedMessage)
            Either.Left(error)
        }
    }
}
