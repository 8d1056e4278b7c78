/*
 * Passes each push message's data map to the app's alerts handler. It also reports each new token
 * to FCMSession, which is told of an error if that report throws.
 */
package com.vallenor.library.notifications

import com.vallenor.library.LibApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives push messages and hands them to the app's handler, the alerts.
 */
class FCMessagesListenerService : FirebaseMessagingService() {

    interface IncomingMessagesHandler {
        fun onMessageReceived(data: Map<String, String>): Boolean
    }

    override fun onMessageReceived(message: RemoteMessage) {
        LibApplication.getInstance().alertsNotificationUtils.onMessageReceived(message.data)
    }

    override fun onNewToken(token: String) {
        try {
            FCMSession.onRegisterComplete(this, token)
        } catch (e: Exception) {
            // Any exception from the success report becomes an error report instead of escaping
            // the service.
            FCMSession.onRegisterError(this)
        }
    }
}
