/*
 * Builds a Ktor client on the OkHttp engine that sends requests relative to a base URL and decodes
 * JSON while ignoring unknown keys. The default base URL is read from the companion field when an
 * instance is constructed, so that field must be set first.
 */
package com.cyvaro.kmm.core.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

open class TCMCoreBaseClient(baseUrl: String = TCMCoreBaseClient.baseUrl) {

    open val client: HttpClient = HttpClient(OkHttp) {
        // With this off, error statuses come back as normal responses instead of throwing; callers
        // that need throws derive a client with it on.
        expectSuccess = false
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true })
        }
        defaultRequest {
            url(baseUrl)
        }
    }

    companion object {
        /**
         * Set by the app before the first client is built.
         */
        var baseUrl: String = ""
    }
}
