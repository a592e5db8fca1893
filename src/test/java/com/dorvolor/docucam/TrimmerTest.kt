/*
 * Tests the trim screen and the frame picker that follows it, under Robolectric with no real
 * decoder. trimmer registers a duration and a frame for the file path with the shadow media
 * retriever before launching, so the screen reads the video's length from there. Tests move the
 * range bar with synthetic touches, read the range text, then follow the VideoDetails intent and
 * measure the saved file with mp4parser's IsoFile. The frame-picker test writes its own JPEG
 * frames into the folder the picker is given and checks that the chosen path reaches the details
 * screen.
 */
package com.dorvolor.docucam

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.os.Build
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.coremedia.iso.IsoFile
import com.dorvolor.docucam.activity.Trimmer_NewActivity
import com.dorvolor.docucam.activity.VideoExtractImage_NewActivity
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Trimming a video and picking a frame as its thumbnail. */
class TrimmerTest : VideoTest() {

    /** Opens the Trimmer on [src] ([ms] long) as the upload screen does. */
    private fun trimmer(src: File, ms: Long, flag: String?, plan: String = "0"): Trimmer_NewActivity {
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", "x86")
        // planActive, together with videoFlag, decides the one-minute cap checked in
        // rangeCappedAtOneMinuteOnlyForFreeUsersFirstVideo.
        Preferences.planActive = plan
        addMetadata(src.path, METADATA_KEY_DURATION, "$ms")
        // A blank 160x120 frame at time 0 gives the screen a picture for the start of the video.
        addFrame(src.path, 0, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888))
        // FFmpegAndroid's first getInstance ANDs the app's ApplicationInfo.flags with FLAG_DEBUGGABLE; under
        // Robolectric that object is the package manager's own, which then takes the app for uninstalled.
        val flags = app.applicationInfo.flags
        return launch(Trimmer_NewActivity::class.java, Intent(app, Trimmer_NewActivity::class.java)
            .putExtra("from", "UploadVideo").putExtra("selectedVideo", src.path).putExtra("videoFlag", flag))
            .also { app.applicationInfo.flags = flags }
    }

    /**
     * Reads text such as "0:01.0 - 0:03.0 (0:02.0)": start, end and length.
     */
    private fun Trimmer_NewActivity.range() = findViewById<TextView>(R.id.trimTimeText).text.toString()

    /** Drags a thumb of the range bar from one percent of its width to another. */
    private fun Trimmer_NewActivity.drag(from: Float, to: Float) {
        val bar = findViewById<View>(R.id.trimRangeBar)
        for ((action, p) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            val t = SystemClock.uptimeMillis()
            // x is a percentage of the bar's width, so on a 400 px bar 25 gives 100 px; y stays at
            // 10 for every event.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width * p / 100, 10f, 0))
        }
    }

    /**
     * Length in seconds from the MP4 movie header: a duration of 2000 with a timescale of 1000
     * gives 2.0.
     */
    private fun seconds(path: String) = IsoFile(path).use { it.movieBox.movieHeaderBox.let { h -> h.duration.toDouble() / h.timescale } }

    @Test
    fun savesTrimmedRangeAndOpensDetailsWithThumbnail() {
        // A flagged run ("0") and an unflagged run (null) must both reach the details screen, with
        // the flag passed on unchanged.
        for (flag in listOf("0", null)) {
            val a = trimmer(copy("sample.mp4"), 4000, flag)
            // Only the flagged run registers metadata for the trimmed output in the cache dir: 2 s
            // long, 80x60, with a frame at 1,000,000 µs (1 s).
            if (flag != null) File(app.cacheDir, "trim_sample.mp4").path.let {
                addMetadata(it, METADATA_KEY_DURATION, "2000")
                addMetadata(it, METADATA_KEY_VIDEO_WIDTH, "80"); addMetadata(it, METADATA_KEY_VIDEO_HEIGHT, "60")
                addFrame(it, 1000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888))
            }
            assertEquals("0:00.0 - 0:04.0 (0:04.0)", a.range())
            a.drag(0f, 25f)
            a.drag(100f, 75f)
            // On the 4 s clip, 25 % moves the start to 1.0 s and 75 % moves the end to 3.0 s, so
            // the range is 2.0 s long.
            assertEquals("0:01.0 - 0:03.0 (0:02.0)", a.range())
            a.findViewById<View>(R.id.trimSave).performClick()
            val details = waitForScreen(a, "VideoDetails_NewActivity")
            assertEquals("Trimmer", details.getStringExtra("video_screen"))
            assertEquals(flag, details.getStringExtra("video_flag"))
            // The trimmed file itself must last about 2 s, within 0.05 s.
            assertEquals(2.0, seconds(details.getStringExtra("saveVideo")!!), 0.05)
            assertNotNull(BitmapFactory.decodeFile(details.getStringExtra("saveImage")))
        }
    }

    @Test
    fun cancelClosesAndUnreadableVideoToasts() {
        val a = trimmer(copy("sample.mp4"), 4000, "0")
        a.findViewById<View>(R.id.trimCancel).performClick()
        assertTrue(a.isFinishing)
        // Twenty zero bytes are not a readable video, so opening them gives a toast.
        trimmer(File(app.filesDir, "camera.mp4").apply { writeBytes(ByteArray(20)) }, 6000, "0")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not read the video"))
    }

    @Test
    fun rangeCappedAtOneMinuteOnlyForFreeUsersFirstVideo() {
        // Only a free plan ("0") with no uploaded video (flag "0") caps the 65 s clip at 1:00.0; a
        // plan or an earlier video leaves the full 1:05.0.
        for ((plan, flag, end) in listOf(Triple("0", "0", "1:00.0"), Triple("1", "0", "1:05.0"), Triple("0", "1", "1:05.0"))) {
            val a = trimmer(copy("sample_65s.mp4"), 65000, flag, plan)
            // A touch on the end thumb that does not move it; the range text after it shows
            // whether the end was capped.
            a.drag(100f, 100f)
            assertEquals("plan $plan flag $flag", "0:00.0 - $end ($end)", a.range())
        }
    }

    @Test
    fun framesShowPickThumbnailAndSaveOpensDetails() {
        val dir = File(app.cacheDir, "VideoEditor").apply { mkdirs() }
        // Thirteen frames, extract_picture00001.jpg to extract_picture00013.jpg, each with its own
        // red value i*19 (19 to 247, inside 0..255).
        val frames = (1..13).map { i ->
            File(dir, "extract_picture%05d.jpg".format(i)).also { f ->
                ImageIO.write(BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB).apply {
                    createGraphics().apply { color = Color(i * 19, 80, 160); fillRect(0, 0, 160, 120) } }, "jpg", f)
            }.path
        }
        val a = launch(VideoExtractImage_NewActivity::class.java, Intent(app, VideoExtractImage_NewActivity::class.java)
            .putExtra("video_screen", "Trimmer").putExtra("saveVideo", "/trim.mp4").putExtra("video_flag", "0")
            .putExtra("filepath", dir.path))
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Gives the picker 5 s to load the frames from filepath.
        idle(5000)
        assertEquals(13, list.adapter!!.itemCount)
        val first = Preferences.image
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val picked = Preferences.image
        // Tapping row 1 must change Preferences.image from its first value.
        assertNotEquals(first, picked)
        list.scrollToPosition(12); idle() // binds other rows: the pick stays
        a.findViewById<View>(R.id.ivSave).performClick()
        val details = waitForScreen(a, "VideoDetails_NewActivity")
        assertEquals("Trimmer", details.getStringExtra("video_screen"))
        assertEquals("/trim.mp4", details.getStringExtra("saveVideo"))
        // The details screen gets the picked frame's own path, while saveVideo passes through
        // unchanged.
        assertTrue(picked in frames)
        assertEquals(picked, details.getStringExtra("saveImage"))
    }
}
