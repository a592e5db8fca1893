/*
 * Robolectric tests cover video sharing: the invite screen's checks and the share it sends, the
 * transactions screen's shared and suggested lists, and the details screen's share-window gate on
 * playback. Shares are made directly on the server with share() and read back with shares(). Date
 * and time fields are filled only through their picker dialogs, and the invite tests assert on the
 * dates and times those fields show.
 */
package com.dorvolor.docucam

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.dorvolor.docucam.activity.InviteShare_NewActivity
import com.dorvolor.docucam.activity.VideoDetails_NewActivity
import com.dorvolor.docucam.activity.VideoTransaction_NewActivity
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Sign-in, video upload and server calls come from VideoAppTest.
 */
class ShareTest : VideoAppTest() {

    /**
     * The returned array lists the newest share first, which shareWindowGatesPlayback relies on
     * when it reads index 2 - it.
     */
    private fun shares(flag: String = "share") = post("share_suggested_video", mapOf("user_id" to Preferences.userid!!, "flag" to flag), auth()).getJSONArray("data")

    /** Shares [video] of the signed-in user with [email] for the window [from, end] (epoch ms) on the server. */
    private fun share(video: String, email: String, from: Long, end: Long) = post("web_invitation", mapOf("user_id" to Preferences.userid!!,
        "video_id" to video, "email_id" to email, "fromdate" to "$from", "enddate" to "$end", "device_type" to "Android"), auth())

    /**
     * Waits until the country-code spinner has a selected row view, so a selection made by the
     * test reports a row.
     */
    private fun openInvite() = launch(InviteShare_NewActivity::class.java).also { a ->
        waitTicking("the country codes") { a.v<Spinner>(R.id.spCountryCode).selectedView != null }
    }

    /**
     * Sets the date on the picker dialog, then presses its positive button; Calendar months and
     * the picker's months both count from 0, so they pass straight through.
     */
    private fun pickDate(a: InviteShare_NewActivity, field: Int, c: Calendar) {
        a.click(field)
        (latestAlert() as DatePickerDialog).updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]); alert().press()
    }

    /**
     * Sets the time on the hour, minute 0, then confirms it.
     */
    private fun pickTime(a: InviteShare_NewActivity, field: Int, hour: Int) {
        a.click(field)
        (latestAlert() as TimePickerDialog).updateTime(hour, 0); alert().press()
    }

    private fun rowText(rv: RecyclerView, i: Int, id: Int) = rows(rv)[i].findViewById<TextView>(id).text.toString()

    /** Recreates the shown tab's view, as on a return from the back stack; returns its list once the fetch has answered. */
    private fun recreateTab(a: VideoTransaction_NewActivity): RecyclerView {
        // A detach and then an attach, each with commitNow, destroy and rebuild the fragment's
        // view at once, as on a return from the back stack.
        val fm = a.supportFragmentManager; val tab = fm.findFragmentById(R.id.fl_container)!!
        fm.beginTransaction().detach(tab).commitNow(); fm.beginTransaction().attach(tab).commitNow()
        // The list is looked up again because the rebuilt view has a new RecyclerView; its adapter
        // appears once the refetch has answered.
        return a.v<RecyclerView>(R.id.rvShared).also { rv -> waitTicking("the refetched list") { rv.adapter != null } }
    }

    @Test
    fun inviteByPhoneWithCountryCodeSharesAndCloses() {
        signIn(); Preferences.shareVideoid = addVideo("Roof leak")
        val a = openInvite()
        val sp = a.v<Spinner>(R.id.spCountryCode)
        // The property is cleared in finally, so other tests keep Robolectric's default spinner
        // behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // reported after layout, with its row as on a device
        try {
            sp.setSelection(1)
            waitTicking("the +44 selection") { (sp.selectedView as? TextView)?.text == "+44" }
        } finally { System.clearProperty("robolectric.useRealSpinnerSelection") }
        a.type(R.id.edtPhoneNumber, "7700900123")
        a.click(R.id.btnInvite)
        waitFor("the share reply") { message() == "Video shared successfully" }
        alert().press()
        assertTrue(a.isFinishing)
        val s = shares().getJSONObject(0)
        // A phone invite stores "NA" as the email, and the phone carries the "+44" code picked in
        // the spinner.
        assertEquals("NA", s.getString("email_id")); assertEquals("+447700900123", s.getString("phone"))
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The prefilled window lasts 30 minutes: 30 * 60000 = 1,800,000 ms from start to end.
        assertEquals(30 * 60000L, f.parse(s.getString("end_date")).time - f.parse(s.getString("from_date")).time)
    }

    @Test
    fun inviteChecksRefusalAndEmailShare() {
        signIn()
        val a = openInvite()
        a.click(R.id.btnInvite)
        assertEquals("Please enter email or phone number", a.text(R.id.labelEmail))
        a.type(R.id.edtEmail, "bob@example.com")
        // first is the 1st of next month and second the 2nd, so From on the 2nd and To on the 1st
        // ends before it starts.
        val first = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 1) }
        val second = (first.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 2) }
        pickDate(a, R.id.edtFromDate, second); pickDate(a, R.id.edtToDate, first)
        a.click(R.id.btnInvite)
        // With an email typed, the email error is gone, and the date check fails instead.
        assertEquals(View.GONE, a.v<View>(R.id.labelEmail).visibility)
        assertEquals("Invalid date", a.text(R.id.labelDateTime))
        pickDate(a, R.id.edtToDate, second)
        // Same day, 10:00 to 9:00, so the time check fails.
        pickTime(a, R.id.edtFromTime, 10); pickTime(a, R.id.edtToTime, 9)
        a.click(R.id.btnInvite)
        assertEquals("Invalid time", a.text(R.id.labelDateTime))
        pickTime(a, R.id.edtToTime, 11)
        Preferences.shareVideoid = "999999" // not this user's video: the server refuses, the screen stays
        a.click(R.id.btnInvite)
        waitFor("the refusal") { message() == "Video not found" }
        alert().press()
        // On a refusal the screen stays open, so the next invite can be sent from it.
        assertFalse(a.isFinishing)
        Preferences.shareVideoid = addVideo("Roof leak")
        a.click(R.id.btnInvite)
        waitFor("the share reply") { message() == "Video shared successfully" }
        val s = shares().getJSONObject(0)
        assertEquals("bob@example.com", s.getString("email_id"))
        val from = (second.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }
        // The expected from_date is the 2nd at 10:00, with seconds written as ":00".
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").format(from.time) + ":00", s.getString("from_date"))
    }

    /** The checks judge the dates and times the fields show, prefilled or picked, year included. */
    @Test
    fun inviteChecksTheShownDatesAndTimes() {
        signIn(); Preferences.shareVideoid = addVideo("Roof leak")
        val a = openInvite()
        a.type(R.id.edtEmail, "bob@example.com")
        pickDate(a, R.id.edtFromDate, Calendar.getInstance()); pickTime(a, R.id.edtToTime, 0) // today, ends before the prefilled start
        a.click(R.id.btnInvite)
        assertEquals("Invalid time", a.text(R.id.labelDateTime))
        val eve = Calendar.getInstance().apply { set(Calendar.MONTH, Calendar.DECEMBER); set(Calendar.DAY_OF_MONTH, 31) }
        // From Dec 31 to Jan 1 of the next year passes only if the year is compared too; the To
        // time is still 0:00 from above.
        pickDate(a, R.id.edtFromDate, eve); pickDate(a, R.id.edtToDate, (eve.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) })
        a.click(R.id.btnInvite)
        waitFor("the share reply") { message() == "Video shared successfully" }
        // The end is midnight on Jan 1, one year after eve's year.
        assertEquals("${eve[Calendar.YEAR] + 1}-01-01 00:00:00", shares().getJSONObject(0).getString("end_date"))
    }

    @Test
    fun transactionsListSharedAndSuggestedWithSearchAndDetails() {
        val bob = register("Bob")
        val ann = signIn(); subscribe()
        val now = System.currentTimeMillis()
        // Both videos are shared with Bob for a window from a minute ago to an hour ahead.
        listOf(addVideo("Roof leak"), addVideo("Wall crack")).forEach { share(it, bob, now - 60000, now + 3600000) }
        val a = launch(VideoTransaction_NewActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rvShared)
        waitTicking("the shared list") { rows(rv).size == 2 }
        // "To: " and the address come from two separate views, so the two texts are joined.
        assertEquals("To: $bob", rowText(rv, 0, R.id.tvToAddresss) + rowText(rv, 0, R.id.tvToAddress))
        assertEquals(2, recreateTab(a).adapter!!.itemCount)
        // The list is looked up again after the recreation.
        val rs = a.v<RecyclerView>(R.id.rvShared)
        a.type(R.id.edtSearch, "Wall")
        waitTicking("the search") { rows(rs).size == 1 }
        assertEquals("Wall crack", rowText(rs, 0, R.id.tvTitle))
        rows(rs)[0].findViewById<View>(R.id.ivDetail).performClick()
        val shared = shadowOf(a).nextStartedActivity
        assertEquals("video_transactions_shared", shared.getStringExtra("video_screen")); assertEquals("Wall crack", shared.getStringExtra("title"))
        a.click(R.id.tvSuggested)
        // The sharer has nothing suggested, so the not-found view shows; the safe call waits while
        // the view is missing.
        waitTicking("nothing suggested to the sharer") { a.v<View>(R.id.tvVideoNotFound)?.visibility == View.VISIBLE }

        signIn(bob)
        val b = launch(VideoTransaction_NewActivity::class.java)
        b.click(R.id.tvSuggested)
        // A lambda, because switching or rebuilding the tab replaces the list view.
        val rb = { b.v<RecyclerView>(R.id.rvShared) }
        waitTicking("the suggested list") { rows(rb()).size == 2 }
        assertEquals("From: $ann", rowText(rb(), 0, R.id.tvToAddresss) + rowText(rb(), 0, R.id.tvToAddress))
        // No log line may contain Bob's current token.
        assertFalse("the reply's token is logged", ShadowLog.getLogs().any { Preferences.authtoken!! in it.msg })
        assertEquals(2, recreateTab(b).adapter!!.itemCount)
        // Row 1 is the older share, "Roof leak", as the details screen confirms.
        rows(rb())[1].findViewById<View>(R.id.ivDetail).performClick()
        val suggested = shadowOf(b).nextStartedActivity
        assertEquals("video_transactions_suggested", suggested.getStringExtra("video_screen"))
        val d = launch(VideoDetails_NewActivity::class.java, suggested)
        assertEquals("Roof leak", d.text(R.id.edtVideoName))
        ready(d, "the share window check")
        d.click(R.id.ivPlay)
        // A hidden thumbnail means playback started inside the window.
        assertEquals(View.GONE, d.v<View>(R.id.ivThumb).visibility)
    }

    /** expire_or_playvideo: not yet / expired / open. */
    @Test
    fun shareWindowGatesPlayback() {
        val bob = register("Bob")
        signIn()
        val video = addVideo("Roof leak")
        val now = System.currentTimeMillis(); val hour = 3600000L
        // Three windows: one still ahead, one already past, one open now.
        share(video, bob, now + hour, now + 2 * hour); share(video, bob, now - 2 * hour, now - hour); share(video, bob, now - 60000, now + hour)
        // Reads indexes 2, 1, 0, so ids follow the creation order.
        val ids = List(3) { shares().getJSONObject(2 - it).getString("share_id") }
        signIn(bob)
        // A null message means no toast and the video plays.
        listOf("This video is not available yet", "This video link has expired", null).zip(ids).forEach { (msg, id) ->
            ShadowToast.reset()
            val d = openDetails("video_transactions_suggested", mapOf("share_id" to id, "video_id" to video, "title" to "Roof leak",
                "video_url" to "http://127.0.0.1/none.mp4", "imagePath" to ""))
            ready(d, "the window check of share $id")
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            d.click(R.id.ivPlay)
            // A blocked share keeps the thumbnail shown after Play.
            assertEquals(if (msg == null) View.GONE else View.VISIBLE, d.v<View>(R.id.ivThumb).visibility)
        }
    }
}
