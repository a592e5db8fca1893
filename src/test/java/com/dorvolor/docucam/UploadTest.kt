/*
 * Tests the upload screen's list of device videos and its routes into the trim screen.
 * TestMediaStore is registered under MediaStore.AUTHORITY, so the videos that upload() inserts are
 * the ones the screen lists, and their DATE_TAKEN values make new.mp4 newer than old.mp4. Each
 * test signs in an account first, and its plan and upload flag decide whether a size notice comes
 * before the trim screen. The Drive and Dropbox icons are followed through their import screens to
 * the same trim screen.
 */
package com.dorvolor.docucam

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvolor.docucam.activity.GoogleDrive
import com.dorvolor.docucam.activity.UploadVideo_NewActivity
import com.dorvolor.docucam.activity.User_NewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's media store for the test: a video table the test fills and the app queries. */
class TestMediaStore : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) gives an in-memory database, built on first use and kept for the
     * provider's life.
     */
    private val db by lazy { SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, datetaken INTEGER)") } }
    override fun onCreate() = true
    /**
     * The INTEGER PRIMARY KEY column makes insert return the new row id, which is appended to the
     * URI as the media store does.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("video", null, values))
    /**
     * Every URI is answered from the same video table; projection, selection and sort pass
     * straight through to SQLite.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("video", projection, selection, args, null, null, sort)
    override fun getType(uri: Uri): String? = null
    /**
     * Updates and deletes change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/** Picking a video on the upload screen, or importing one from Drive or Dropbox. */
class UploadTest : VideoTest() {

    /** Puts two camera videos on the device (the second one newer) and opens the upload screen. */
    private fun upload(): Pair<UploadVideo_NewActivity, List<File>> {
        // Registered before the screen opens, so that its query reaches this provider.
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        val videos = listOf(copy("sample.mp4", "old.mp4"), copy("sample.mp4", "new.mp4"))
        videos.forEachIndexed { i, f ->
            app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Video.Media.DATA, f.path); put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera")
                // Dates 1000 and 2000 make new.mp4 (index 1) the newer video.
                put(MediaStore.Video.Media.DATE_TAKEN, 1000L * (i + 1)) })
        }
        return open(UploadVideo_NewActivity::class.java) to videos
    }

    private fun UploadVideo_NewActivity.pick(position: Int) {
        findViewById<RecyclerView>(R.id.rvUploadVideo).findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(R.id.ivVideo).performClick()
        idle()
    }

    @Test
    fun listsDeviceVideosAndUploadOpensTrimmerAfterSizeNotice() {
        account()
        val (a, videos) = upload()
        val list = a.findViewById<RecyclerView>(R.id.rvUploadVideo)
        assertEquals(2, list.adapter!!.itemCount)
        // Upload with nothing picked first shows the size notice, then asks for a video.
        a.findViewById<View>(R.id.btnUpload).performClick()
        assertEquals(app.getString(R.string.limited_size_restriction), message())
        alert().press()
        assertEquals(app.getString(R.string.select_video), message())
        a.pick(0)
        // Row 0 is marked once it is picked.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivSelectedVideo).visibility)
        a.findViewById<View>(R.id.btnUpload).performClick()
        assertEquals(app.getString(R.string.limited_size_restriction), message())
        alert().press()
        val trim = waitForScreen(a, "Trimmer_NewActivity")
        assertEquals("UploadVideo", trim.getStringExtra("from"))
        // Row 0 is new.mp4, so the list runs newest first.
        assertEquals(videos[1].path, trim.getStringExtra("selectedVideo"))
        // A free account with no video passes videoFlag "0".
        assertEquals("0", trim.getStringExtra("videoFlag"))
    }

    @Test
    fun sizeNoticeOnlyForFreeUsersWithoutVideo() {
        // A subscribed account without a video, then a free account with one: neither sees the
        // size notice.
        for ((subscribed, uploaded) in listOf(true to false, false to true)) {
            account(subscribed, uploaded)
            val (a, videos) = upload()
            a.pick(1)
            a.findViewById<View>(R.id.btnUpload).performClick()
            val trim = waitForScreen(a, "Trimmer_NewActivity")
            // Row 1 is the older video.
            assertEquals(videos[0].path, trim.getStringExtra("selectedVideo"))
            // The flag follows whether the account has uploaded, not its plan.
            assertEquals(if (uploaded) "1" else "0", trim.getStringExtra("videoFlag"))
            assertNull(latestAlert())
        }
    }

    @Test
    fun driveAndDropboxIconsImportOneVideoIntoTrimmer() {
        account()
        val (a, _) = upload()
        val video = file("sample.mp4")
        for ((icon, from) in listOf(R.id.ivDrive to null, R.id.ivDrop to "Dropbox")) {
            a.findViewById<View>(icon).performClick()
            val screen = shadowOf(a).nextStartedActivity
            // The intent that was started is replayed into a real instance of the import screen,
            // so its own document request can be answered.
            val import = Robolectric.buildActivity(if (from == null) GoogleDrive::class.java else User_NewActivity::class.java, screen).setup().get()
            val pick = shadowOf(import).nextStartedActivity
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
            assertEquals("video/*", pick.type)
            // The document request is answered with a local file, which the import screen copies
            // and hands to the trim screen.
            shadowOf(import).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
            val trim = waitForScreen(import, "Trimmer_NewActivity")
            // from is null for Drive and "Dropbox" for Dropbox.
            assertEquals(from, trim.getStringExtra("from"))
            // The file at the path the trim screen receives has the same bytes as the source.
            assertArrayEquals(video.readBytes(), File(trim.getStringExtra("selectedVideo")!!).readBytes())
            assertTrue(import.isFinishing)
        }
        val import = launch(GoogleDrive::class.java)
        // A cancelled pick with no data closes the Drive screen and opens nothing.
        shadowOf(import).receiveResult(shadowOf(import).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertTrue(import.isFinishing)
        assertNull(shadowOf(import).nextStartedActivity)
    }
}
