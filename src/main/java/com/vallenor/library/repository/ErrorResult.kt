package com.vallenor.library.repository

/**
 * A failed call: a short text for the user (cause) and the detail (message).
 */
data class ErrorResult(val userMessage: String, val errorMessage: String?) {
    val cause: String
        get() = userMessage
    val message: String?
        get() = errorMessage
}
