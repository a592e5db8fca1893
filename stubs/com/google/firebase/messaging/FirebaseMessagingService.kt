// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging; no served Firebase artifact still has
// FirebaseInstanceIdService, so the messaging classes come from here too). A push-service stand-in: no message
// arrives from a server; a RemoteMessage built on the device is handed to the service's onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val notification: Notification?, val data: Map<String, String>) {
    class Notification(val title: String?, val body: String?)
}
