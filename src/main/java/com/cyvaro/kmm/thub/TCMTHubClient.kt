/*
 * Exchanges a session token for bearer access tokens through tHubService and serves an HTTP client
 * that sends them. initialize must run first: it fetches a token, stores it, and swaps client for
 * a copy of the base class's client with Ktor bearer Auth installed. Before that, client returns
 * the base class's client unchanged. On refresh the plugin fetches another token with the same
 * session token and appends it. logout closes the client and empties the token list.
 */
package com.cyvaro.kmm.thub

import com.cyvaro.kmm.core.net.TCMCoreBaseClient
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer

class TCMTHubClient(
    val tHubService: TCMTHubService,
    val sessionToken: String
) : TCMCoreBaseClient() {

    /**
     * Tokens are only appended at the end, so the last entry is the newest; only logout removes
     * entries.
     */
    internal val bearerTokenStorage: MutableList<BearerTokens> = mutableListOf()
    private var authorizedHttpClient = super.client

    override val client: HttpClient
        get() = authorizedHttpClient

    val latestBearerToken: String?
        get() = bearerTokenStorage.lastOrNull()?.accessToken

    suspend fun initialize() {
        val res: TCMTHubService.AuthResponse =
            tHubService.getAccessToken(sessionToken)
        res.token?.let {
            // The same string fills both fields of the first pair.
            bearerTokenStorage.add(BearerTokens(it, it))
        } ?: run {
            throw UserNotAuthenticatedException("Unable to retrieve token: ${res.error}. Hint: ${res.hint}")
        }
        this.authorizedHttpClient = super.client.config {
            install(Auth) {
                bearer {
                    // Ktor calls refreshTokens after an unauthorized response.
                    loadTokens { bearerTokenStorage.last() }
                    // A new access token is fetched with the session token; the previous access token is kept as refresh token
                    refreshTokens {
                        val refreshed: TCMTHubService.AuthResponse =
                            tHubService.getAccessToken(sessionToken)
                        refreshed.token?.let {
                            bearerTokenStorage.add(
                                BearerTokens(
                                    accessToken = it,
                                    refreshToken = oldTokens?.accessToken!!
                                )
                            )
                        } ?: run {
                            throw UserNotAuthenticatedException("Unable to retrieve token: ${refreshed.error}. Hint: ${refreshed.hint}")
                        }

                        // Ktor retries the request with the pair returned here.
                        bearerTokenStorage.last()
                    }
                }
            }
        }
    }

    fun logout() {
        this.client.close()
        // After this, latestBearerToken returns null.
        this.bearerTokenStorage.clear()
    }
}
