/*
 * Cancels VideoDetails_NewActivity.NOTIFICATION_ID whenever a broadcast reaches this receiver. The
 * intent's action and extras are never read, so any broadcast addressed here has the same effect.
 */
package com.dorvolor.docucam.activity

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Addressed by the upload notification of VideoDetails_NewActivity; dismisses that notification.
 */
class ButtonReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(VideoDetails_NewActivity.NOTIFICATION_ID)
    }
}
