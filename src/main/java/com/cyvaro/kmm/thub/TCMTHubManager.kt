/*
 * Acts as the process-wide facade over THub. Calls that need no token go through a TCMTHubService,
 * and calls for the signed-in user go through the client of an open TCMTHubClient session. setup
 * must run first: it sets the shared base URL that new clients read and creates the service that
 * the other calls dereference. Login and restore open a session from a returned token after
 * closing any previous one. Logout ends the local session even when the server call fails.
 */
package com.cyvaro.kmm.thub

import com.cyvaro.kmm.core.net.TCMCoreBaseClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess

/**
 * Entry point to THub: holds the service and, while a session is open, the authorized client.
 */
object TCMTHubManager {
    private var service: TCMTHubService? = null
    private var session: TCMTHubClient? = null

    private val tHubService: TCMTHubService
        get() = service!!

    /**
     * Each access throws UserNotAuthenticatedException while no session is open, which is how
     * every user-scoped call below fails without a login.
     */
    private val authorizedClient
        get() = (session ?: throw UserNotAuthenticatedException("No session")).client

    fun setup(baseUrl: String) {
        // The base URL is stored before the service is created because TCMCoreBaseClient reads it
        // as a default argument at construction.
        if (TCMCoreBaseClient.baseUrl != baseUrl || service == null) {
            TCMCoreBaseClient.baseUrl = baseUrl
            service = TCMTHubService()
        }
    }

    /**
     * Null while no session is open.
     */
    fun getLatestBearerToken(): String? = session?.latestBearerToken

    private suspend fun openSession(sessionToken: String?) {
        // Any earlier session is logged out first. A null or blank token then leaves no session,
        // e.g. a failed login whose response carries no token.
        closeSession()
        if (!sessionToken.isNullOrBlank()) {
            // The session is assigned only after initialize() returns, so a throwing initialize
            // leaves session null.
            session = TCMTHubClient(tHubService, sessionToken).also { it.initialize() }
        }
    }

    private fun closeSession() {
        session?.logout()
        session = null
    }

    suspend fun login(email: String, password: String): TCMTHubService.LoginResponse =
        tHubService.login(email, password).also { openSession(it.token) }

    suspend fun loginWithFacebook(facebookToken: String): TCMTHubService.LoginResponse =
        tHubService.loginWithFacebook(facebookToken).also { openSession(it.token) }

    suspend fun signUp(email: String, password: String, firstName: String, lastName: String, pin: String) =
        tHubService.signUp(email, password, firstName, lastName, pin)

    suspend fun resetPassword(email: String, redirectUrl: String) =
        tHubService.resetPassword(email, redirectUrl)

    /**
     * Null when the session token is no longer accepted.
     */
    suspend fun restoreSession(sessionToken: String): TCMTHubService.SessionResponse? {
        try {
            // Only UserNotAuthenticatedException becomes a null result; any other exception
            // propagates to the caller.
            openSession(sessionToken)
        } catch (e: UserNotAuthenticatedException) {
            closeSession()
            return null
        }
        // With a blank token no session is opened, so this throws UserNotAuthenticatedException
        // instead of returning null.
        return getCurrentUserSession()
    }

    suspend fun getCurrentUserSession(): TCMTHubService.SessionResponse =
        authorizedClient.get("auth/session").body()

    suspend fun logout() {
        try {
            // Without a session this throws before any request, and the finally block still runs,
            // harmlessly.
            authorizedClient.post("auth/logout")
        } finally {
            closeSession()
        }
    }

    suspend fun me(): TCMTHubService.MeResponse = authorizedClient.get("users/me").body()

    suspend fun deleteAccount(password: String): TCMTHubService.ErrorResponse =
        authorizedClient.post("users/me/delete") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("password" to password))
        }.body()

    suspend fun updateOrganization(organizationId: String?): TCMTHubService.ErrorResponse =
        authorizedClient.put("users/me/organization") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("organizationId" to organizationId))
        }.body()

    suspend fun updatePicture(jpeg: ByteArray): TCMTHubService.MeResponse =
        authorizedClient.put("users/me/avatar") {
            setBody(ByteArrayContent(jpeg, ContentType.Image.JPEG))
        }.body()

    /**
     * The user's backed-up app data (a JSON text), or null when none is stored.
     */
    suspend fun getAppData(): String? =
        authorizedClient.get("users/me/appdata").let { if (it.status.isSuccess()) it.bodyAsText() else null }

    suspend fun saveAppData(json: String) {
        authorizedClient.put("users/me/appdata") {
            setBody(TextContent(json, ContentType.Application.Json))
        }
    }

    suspend fun getChurchPassQRImage(): String? =
        authorizedClient.get("users/me/church-pass").body<TCMTHubService.ImageResponse>().image
}
