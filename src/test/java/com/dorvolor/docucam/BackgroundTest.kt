/*
 * Exercises background pieces of the app under Robolectric: the push-message and token-refresh
 * services, the receiver that clears the upload notification, Picasso loading Dropbox thumbnails,
 * shared dialog and Volley listeners, and the views that set a Lato font. Each test builds its own
 * service, activity or client and drives it by direct calls. It then checks what Robolectric's
 * shadows recorded: posted notifications, dialog state, Preferences fields or the typeface asset
 * path.
 */
package com.dorvolor.docucam

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.widget.TextView
import com.android.volley.VolleyError
import com.dorvolor.docucam.activity.BaseNewActivity
import com.dorvolor.docucam.activity.ButtonReceiver
import com.dorvolor.docucam.activity.DeleteVideoErrorListener
import com.dorvolor.docucam.activity.DismissDialogListener
import com.dorvolor.docucam.activity.GetStateCityErrorListener
import com.dorvolor.docucam.activity.GetStorageErrorListener
import com.dorvolor.docucam.activity.Home_NewActivity
import com.dorvolor.docucam.activity.KeytokenResponseListener
import com.dorvolor.docucam.activity.PicassoClient_New
import com.dorvolor.docucam.activity.ProfileDismissListener
import com.dorvolor.docucam.activity.VideoDetails_NewActivity
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.fcm.FireIDService
import com.dorvolor.docucam.fcm.FireMsgService
import com.dorvolor.docucam.view.button.CustomLightButtonView_New
import com.dorvolor.docucam.view.button.CustomRegularButtonView_New
import com.dorvolor.docucam.view.button.CustomSemiBoldButtonView_New
import com.dorvolor.docucam.view.textview.CustomLightTextView_New
import com.dorvolor.docucam.view.textview.CustomRegularTextView_New
import com.dorvolor.docucam.view.textview.CustomSemiBoldTextView_new
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.v2.DbxClientV2
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.concurrent.thread

class BackgroundTest : AppTest() {

    /**
     * A getter, so each use wraps the current NotificationManager in its Robolectric shadow, which
     * looks up posted notifications by id.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun pushMessagePostsNotificationOpeningHome() {
        // The service is built through Robolectric so it has a context, and onMessageReceived is
        // then called directly rather than through Firebase delivery.
        val s = Robolectric.buildService(FireMsgService::class.java).create().get()
        s.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Plan renewed", "Your plan was renewed."), mapOf("type" to "plan")))
        // The service is expected to post under id 1, with title and text taken from the message's
        // notification part.
        val n = notifications.getNotification(1)
        assertEquals("Plan renewed", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Your plan was renewed.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // shadowOf on the PendingIntent recovers the Intent it wraps, whose component must be
        // Home_NewActivity.
        assertEquals(Home_NewActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // a data-only message (no notification part) still posts one
        s.onMessageReceived(RemoteMessage(null, mapOf("type" to "plan")))
        val d = notifications.getNotification(1)
        // With no notification part there is no title, yet a notification is still posted under
        // the same id 1, replacing the first one.
        assertNull(d.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals(Home_NewActivity::class.java.name, shadowOf(d.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun tokenRefreshKeepsTokenAndDeviceId() {
        // ANDROID_ID is seeded with a known value so that the service's android_id can be compared
        // with it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5")
        val s = Robolectric.buildService(FireIDService::class.java).create().get()
        // onTokenRefresh is expected to copy FirebaseInstanceId's current token into tkn, so the
        // two are compared and tkn must also be non-null.
        s.onTokenRefresh()
        assertNotNull(s.tkn)
        assertEquals(FirebaseInstanceId.getInstance().token, s.tkn)
        assertEquals("a1b2c3d4e5", s.android_id)
    }

    @Test
    fun uploadNotificationReceiverDismissesIt() {
        // This is the id VideoDetails_NewActivity posts its upload notification under, so
        // ButtonReceiver must cancel exactly this id.
        val id = VideoDetails_NewActivity.NOTIFICATION_ID
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id,
            NotificationCompat.Builder(app).setContentTitle("Uploading").setSmallIcon(R.drawable.ic_launcher).build())
        // The notification is checked as present first, so its absence afterwards can only come
        // from the receiver.
        assertNotNull(notifications.getNotification(id))
        app.sendBroadcast(Intent(app, ButtonReceiver::class.java))
        // The broadcast is delivered on the main looper, so idle() must run before the check that
        // ButtonReceiver cancelled the notification.
        idle()
        assertNull(notifications.getNotification(id))
    }

    /** The Dropbox service is played by an HttpRequestor here: no Dropbox stand-in runs on this machine. */
    @Test
    fun dropboxThumbnailsThroughPicasso() {
        // A real 4x3 JPEG is encoded here so that Picasso has bytes it can decode into a Bitmap.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Records "url arg" for each POST. It is synchronized because the requests run on the
        // worker thread started below.
        val calls = ArrayList<String>()
        val http = object : HttpRequestor() {
            // Only POST is expected. A GET or PUT fails with its URL as the message, so an
            // unexpected request surfaces as an IOException.
            override fun doGet(url: String, headers: Iterable<Header>): Response = throw IOException(url)
            override fun startPut(url: String, headers: Iterable<Header>): Uploader = throw IOException(url)
            // Each POST gets an Uploader whose finish() builds the answer from the Dropbox-API-Arg
            // header. The request body is collected and never read.
            override fun startPost(url: String, headers: Iterable<Header>) = object : Uploader() {
                val out = ByteArrayOutputStream()
                override fun getBody() = out
                override fun close() {}
                override fun abort() {}
                override fun finish(): Response {
                    // Dropbox API v2 content calls carry their JSON arguments in this header, so
                    // the path, format and size are all read from it.
                    val arg = headers.first { it.key == "Dropbox-API-Arg" }.value
                    synchronized(calls) { calls += "$url $arg" }
                    // A path containing "missing" gets a 409 with a path/not_found error body, and
                    // the test expects that load to end in an IOException.
                    if ("missing" in arg) return Response(409, ("{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\"," +
                        "\"path\":{\".tag\":\"not_found\"}}}").byteInputStream(), mapOf<String, List<String>>())
                    // Otherwise the file metadata goes in the dropbox-api-result header and the
                    // JPEG goes in the body, as Dropbox content downloads are answered. The size
                    // field equals the JPEG length.
                    val meta = "{\".tag\":\"file\",\"name\":\"a.mp4\",\"id\":\"id:a1\",\"client_modified\":\"2024-05-01T00:00:00Z\"," +
                        "\"server_modified\":\"2024-05-01T00:00:00Z\",\"rev\":\"0123456789abcdef\",\"size\":${jpeg.size}}"
                    return Response(200, jpeg.inputStream(), mapOf("dropbox-api-result" to listOf(meta), "Content-Type" to listOf("image/jpeg")))
                }
            }
        }
        // PicassoClient_New.init is expected to make Picasso resolve dropbox: URIs through this
        // DbxClientV2, which sends every request to the requestor above.
        PicassoClient_New.init(app, DbxClientV2(DbxRequestConfig.newBuilder("docucam-test").withHttpRequestor(http).build(), "token"))
        val picasso = PicassoClient_New.picasso!!
        var bitmap: Bitmap? = null
        var failure: Throwable? = null
        thread {  // Picasso's synchronous get() refuses the main thread
            bitmap = picasso.load("dropbox:/Videos/a.mp4").get()
            failure = runCatching { picasso.load("dropbox:/Videos/missing.mp4").get() }.exceptionOrNull()
        }.join()
        // Shutting down releases Picasso's threads before the next test.
        picasso.shutdown()
        assertNotNull(bitmap)
        assertTrue(failure.toString(), failure is IOException)
        // There are exactly two calls, one per load, so the failing load is not retried.
        assertEquals(2, calls.size)
        assertTrue(calls[0], calls[0].startsWith("https://content.dropboxapi.com/2/files/get_thumbnail "))
        // The first call must request the a.mp4 path as a JPEG at size w1024h768.
        assertTrue(calls[0], listOf("\"/Videos/a.mp4\"", "jpeg", "w1024h768").all { it in calls[0] })
    }

    @Test
    fun listenersDismissHideAndStoreKeys() {
        // A bare Activity is enough to host the dialogs, and setup() brings it to the resumed
        // state.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DismissDialogListener is used as an object and ProfileDismissListener is constructed.
        // Each must close the dialog it is handed on a positive click.
        for (l in listOf(DismissDialogListener, ProfileDismissListener())) {
            val d = AlertDialog.Builder(a).setMessage("m").setPositiveButton("OK", l).show()
            l.onClick(d, DialogInterface.BUTTON_POSITIVE)
            assertFalse(d.isShowing)
        }
        // ShowProgressDialog does not return its dialog, so the latest dialog Robolectric recorded
        // is taken as that progress dialog.
        fun progress(): android.app.Dialog { BaseNewActivity.ShowProgressDialog(a, "Please wait"); return ShadowDialog.getLatestDialog() }
        // Both of these error listeners must dismiss the progress dialog currently showing.
        for (l in listOf(GetStorageErrorListener(), GetStateCityErrorListener)) {
            val p = progress()
            l.onErrorResponse(VolleyError("offline"))
            assertFalse(p.isShowing)
        }
        val p = progress()
        // DeleteVideoErrorListener, by contrast, leaves the progress dialog showing.
        DeleteVideoErrorListener.onErrorResponse(VolleyError("offline"))
        assertTrue(p.isShowing)

        // Both values are cleared so that each reply below shows exactly what it writes.
        Preferences.authkey = null; Preferences.authtoken = null
        // KeytokenResponseListener closes the progress dialog. A reply with Auth-Token but no
        // Auth-Key stores neither value, so authtoken stays null.
        KeytokenResponseListener().onResponse("{\"error\":false,\"error_msg\":\"\",\"Auth-Token\":\"t1\"}")
        assertFalse(p.isShowing)
        assertNull(Preferences.authtoken)
        // With both fields present, the key and the token are both stored.
        KeytokenResponseListener().onResponse("{\"error\":false,\"error_msg\":\"\",\"Auth-Token\":\"t1\",\"Auth-Key\":\"k1\"}")
        assertEquals(listOf("k1", "t1"), listOf(Preferences.authkey, Preferences.authtoken))
        KeytokenResponseListener().onResponse("{\"error\":true,\"error_msg\":\"Invalid API key\",\"Auth-Token\":\"\",\"Auth-Key\":\"\"}")
        assertEquals("a refused reply's fields are not stored", listOf("k1", "t1"), listOf(Preferences.authkey, Preferences.authtoken))
    }

    @Test
    fun fontViewsUseTheirLatoFont() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An empty attribute set, so that the two- and three-argument constructors can be called.
        val attrs = Robolectric.buildAttributeSet().build()
        val fonts = mapOf(CustomLightButtonView_New::class.java to "Lato_Light", CustomLightTextView_New::class.java to "Lato_Light",
            CustomRegularButtonView_New::class.java to "Lato_Regular", CustomRegularTextView_New::class.java to "Lato_Regular",
            CustomSemiBoldButtonView_New::class.java to "Lato_Semibold", CustomSemiBoldTextView_new::class.java to "Lato_Semibold")
        // Each of the six classes is built through its 1-, 2- and 3-argument constructors, 18
        // views in all. A failure message names the class and the argument count.
        for ((cls, font) in fonts) for (args in listOf(arrayOf<Any>(a), arrayOf<Any>(a, attrs), arrayOf<Any>(a, attrs, 0))) {
            // Constructors are chosen by parameter count alone, so each class must have a single
            // constructor for each count.
            val v = cls.constructors.first { it.parameterCount == args.size }.newInstance(*args) as TextView
            // Robolectric's shadow Typeface records the asset path the font was created from, here
            // font/<name>.ttf.
            assertEquals("${cls.simpleName}(${args.size})", "font/$font.ttf", shadowOf(v.typeface).fontDescription.familyName)
        }
    }
}
