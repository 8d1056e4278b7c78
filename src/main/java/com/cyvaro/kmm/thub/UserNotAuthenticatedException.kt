/*
 * Exception raised when a THub call needs a signed-in user or an open session and has none.
 */
package com.cyvaro.kmm.thub

class UserNotAuthenticatedException(message: String) : Exception(message)
