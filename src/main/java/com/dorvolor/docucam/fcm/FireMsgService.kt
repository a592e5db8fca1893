/*
 * Turns an incoming Firebase Cloud Messaging message into a system notification. The message's
 * notification title and body and its data map are logged first. The data map is then converted to
 * a JSON object and logged. Finally a high-priority notification is posted, with the same title
 * and body, that opens the home screen when tapped.
 */
package com.dorvolor.docucam.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorvolor.docucam.R
import com.dorvolor.docucam.activity.Home_NewActivity

import org.json.JSONObject

class FireMsgService : FirebaseMessagingService() {

    private var context: Context? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        // A data-only message has no notification payload, so its title and body are null here
        // and in the notification below.
        Log.e("Msg", "Message received [" + remoteMessage!!.toString() + "]")
        Log.e("Msg", "Message Title [" + remoteMessage.notification?.title + "]")
        Log.e("Msg", "Message Data [" + remoteMessage.notification?.body + "]")
        Log.e("Msg", "Message String [" + remoteMessage.data.toString() + "]")



        // Any exception from the JSON conversion or logging is printed and swallowed, so the
        // notification below is still posted.
        try {

            // Each key-value pair of the data map becomes a string field of the object, so data
            // {"a":"1"} logs as {"a":"1"}.
            val jsonObject = JSONObject(remoteMessage.data)
            Log.e("JSON OBJECT", jsonObject.toString())
            Log.e("Notify", "::>>\ntitle: " + remoteMessage.notification?.title + "<<>>\ngetBody: " + remoteMessage.notification?.body)



        } catch (e: Exception) {
            e.printStackTrace()
        }



        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = NotificationCompat.Builder(this)
        // Tapping the notification opens the home screen
        val intent = Intent(this, Home_NewActivity::class.java)
        val pi = PendingIntent.getActivity(this, 0, intent, 0)

        // With auto-cancel off the notification stays after it is tapped until the user dismisses
        // it, and DEFAULT_ALL applies the default sound, vibration and lights.
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_launcher))
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body)
        // With the fixed id 1, each new message replaces the notification already shown instead of
        // adding another one.
        notificationManager.notify(1, mBuilder.build())

    }
}
