/*
 * Holds the THub endpoints called without a user token, plus the JSON shapes that they and
 * TCMTHubManager decode. It uses the inherited client, so its base URL is whatever
 * TCMCoreBaseClient.baseUrl held at construction. Error statuses are decoded rather than thrown.
 * Each request method goes through postJson, which posts a string map as a JSON object and decodes
 * the reply into the caller's type.
 */
package com.cyvaro.kmm.thub

import com.cyvaro.kmm.core.net.TCMCoreBaseClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable

/**
 * The THub calls that need no bearer token.
 */
class TCMTHubService : TCMCoreBaseClient() {

    @Serializable
    data class AuthResponse(val token: String? = null, val error: String? = null, val hint: String? = null)

    @Serializable
    data class Organization(val id: String, val owner: Boolean = false)

    /**
     * id, email and both names have no default, so a user object missing any of them fails to
     * decode.
     */
    @Serializable
    data class User(
        val id: String,
        val email: String,
        val firstName: String,
        val lastName: String,
        val organizations: List<Organization> = emptyList(),
        val avatarImageUrl: String? = null,
    )

    /**
     * Every field has a default, so an error reply with only a message still decodes. Its null
     * token then makes TCMTHubManager open no session.
     */
    @Serializable
    data class LoginResponse(val token: String? = null, val message: String? = null, val user: User? = null)

    @Serializable
    data class SessionResponse(val user: User? = null, val message: String? = null)

    @Serializable
    data class Error(val message: String? = null)

    @Serializable
    data class ErrorResponse(val error: Error? = null)

    @Serializable
    data class MeResponse(val data: User? = null, val message: String? = null)

    @Serializable
    data class ImageResponse(val image: String? = null)

    /**
     * The reified T lets body() decode into the caller's declared type, e.g. LoginResponse for
     * login.
     */
    internal suspend inline fun <reified T> postJson(path: String, body: Map<String, String?>): T =
        client.post(path) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun getAccessToken(sessionToken: String): AuthResponse =
        postJson("auth/token", mapOf("sessionToken" to sessionToken))

    suspend fun login(email: String, password: String): LoginResponse =
        postJson("auth/login", mapOf("email" to email, "password" to password))

    suspend fun loginWithFacebook(facebookToken: String): LoginResponse =
        postJson("auth/facebook", mapOf("accessToken" to facebookToken))

    suspend fun signUp(email: String, password: String, firstName: String, lastName: String, pin: String): ErrorResponse =
        postJson("users", mapOf("email" to email, "password" to password, "firstName" to firstName, "lastName" to lastName, "pin" to pin))

    suspend fun resetPassword(email: String, redirectUrl: String): ErrorResponse =
        postJson("auth/reset-password", mapOf("email" to email, "redirectUrl" to redirectUrl))
}
