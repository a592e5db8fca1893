/*
 * Drives CameraScreen_NewActivity through recording with the record button, the flash and camera
 * switches, the five-second minimum, the one-minute stop for a free user's first video, the Back
 * keep-or-discard prompt and a denied camera permission. Time on screen follows from the
 * milliseconds passed to idle, so durations such as 00:05 and 01:00 are predictable. The record
 * helper opens the screen, records for a given time and stops, checking the button label at each
 * step.
 */
package com.dorvolor.docucam

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.dorvolor.docucam.activity.CameraScreen_NewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Recording (CameraScreen_NewActivity with the camera stand-in). */
class CameraTest : VideoTest() {

    /** Records for [ms] and stops; returns the screen. */
    private fun record(ms: Long): CameraScreen_NewActivity {
        val a = open(CameraScreen_NewActivity::class.java)
        a.click(R.id.btnRecord)
        // The button label shows the recording state: STOP while recording, REC when stopped.
        assertEquals("STOP", a.text(R.id.btnRecord))
        idle(ms)
        a.click(R.id.btnRecord)
        assertEquals("REC", a.text(R.id.btnRecord))
        return a
    }

    @Test
    fun recordsWithFlashAndCameraSwitchThenNextOpensDetailsAndBackAsksDiscardOrKeep() {
        account()
        val a = open(CameraScreen_NewActivity::class.java)
        a.click(R.id.flash_switch_view)
        assertEquals("FLASH ON", a.text(R.id.flash_switch_view))
        a.click(R.id.front_back_camera_switcher)
        // The camera fragment, found by its tag, shows the active camera as its text.
        assertEquals("FRONT CAMERA", (a.supportFragmentManager.findFragmentByTag("camera")!!.view as TextView).text)
        a.click(R.id.btnRecord)
        idle(5000)
        a.click(R.id.btnRecord)
        // 5000 ms of idling shows as 00:05, exactly the five seconds a clip needs to be accepted.
        assertEquals("00:05", a.text(R.id.record_duration_text))
        // Next appears only after a long enough recording has been stopped.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivNext).visibility)
        a.click(R.id.ivNext)
        val details = waitForScreen(a, "VideoDetails_NewActivity")
        // Details gets the recorded file's path in onVideo and must find a non-empty file there.
        // video_screen tells it the clip came from the camera.
        assertEquals("CameraScreen", details.getStringExtra("video_screen"))
        assertTrue(File(details.getStringExtra("onVideo")!!).length() > 0)

        // The first Back shows the discard prompt. Its default button keeps the video and the
        // screen stays open.
        a.click(R.id.ivBack)
        assertEquals(app.getString(R.string.alert_discarded_video), message())
        alert().press()
        assertFalse(a.isFinishing || alert().isShowing)
        // The second Back is answered with the negative button, labelled discard, which goes to
        // Home and finishes this screen.
        a.click(R.id.ivBack)
        assertEquals(app.getString(R.string.discard), alert().getButton(DialogInterface.BUTTON_NEGATIVE).text)
        alert().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Home_NewActivity", nextScreen(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun clipUnderFiveSecondsIsRefused() {
        account()
        // 4000 ms is under the five-second minimum, so Next shows a refusal and starts nothing.
        // Dismissing the refusal closes the screen.
        val a = record(4000)
        a.click(R.id.ivNext)
        assertEquals("Required minimum 5 second video", message())
        assertNull(nextScreen(a))
        alert().press()
        assertTrue(a.isFinishing)
    }

    @Test
    fun onlyFreeUsersFirstVideoIsStoppedAtOneMinute() {
        // A subscribed user, and a free user who has already uploaded, both keep recording past 62
        // s with no alert.
        for ((subscribed, uploaded) in listOf(true to false, false to true)) {
            account(subscribed, uploaded)
            val a = open(CameraScreen_NewActivity::class.java)
            a.click(R.id.btnRecord)
            idle(62000)
            assertEquals("subscribed $subscribed", "STOP", a.text(R.id.btnRecord))
            assertNull(latestAlert())
        }
        // account() with no arguments is the case that gets stopped. Recording ends at exactly
        // 01:00 and the restriction alert leads on to details with the saved file.
        account()
        val a = open(CameraScreen_NewActivity::class.java)
        a.click(R.id.btnRecord)
        idle(62000)
        assertEquals("REC", a.text(R.id.btnRecord))
        assertEquals("01:00", a.text(R.id.record_duration_text))
        assertEquals(app.getString(R.string.one_min_restriction), message())
        alert().press()
        val details = waitForScreen(a, "VideoDetails_NewActivity")
        assertEquals("CameraScreen", details.getStringExtra("video_screen"))
        assertTrue(File(details.getStringExtra("onVideo")!!).exists())
    }

    @Test
    fun backWithoutRecordingStartsNoneAndKeepThenRecordIsNotCutByTheOldTimer() {
        account()
        val a = open(CameraScreen_NewActivity::class.java)
        a.click(R.id.flash_switch_view)
        // Back with nothing recorded, then KEEP, must leave the screen stopped with REC showing.
        a.click(R.id.ivBack); alert().press() // KEEP
        assertEquals("REC", a.text(R.id.btnRecord))
        a.click(R.id.btnRecord); idle(20000)
        // A 20 s recording is stopped by Back and kept.
        a.click(R.id.ivBack); alert().press() // stops it; KEEP
        // The new recording starts about 20 s after the first, so 45 s later is about 65 s after
        // the first one started. It must still be running, so no timer left from the first
        // recording may stop it.
        a.click(R.id.btnRecord)
        idle(45000) // past the first recording's one-minute mark
        assertEquals("STOP", a.text(R.id.btnRecord))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivRecording).visibility)
        // Next stays hidden while a recording is in progress.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivNext).visibility)
    }

    @Test
    fun withoutCameraPermissionTheControlsDoNothing() {
        account()
        // The camera permission is denied before the screen opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val a = open(CameraScreen_NewActivity::class.java)
        // All three controls are tapped. None may start recording or close the screen.
        a.click(R.id.btnRecord); a.click(R.id.flash_switch_view); a.click(R.id.front_back_camera_switcher)
        assertEquals("REC", a.text(R.id.btnRecord))
        assertFalse(a.isFinishing)
    }
}
