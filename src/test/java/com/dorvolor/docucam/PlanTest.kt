/*
 * Tests ChoosePlan_NewActivity's three-page plan pager and the button each page shows for the
 * user's subscription, then SavedCardsActivity's card list with selection and deletion. The plans
 * helper launches the chooser and waits for three pages. The page helper moves the pager and finds
 * the page's view by its storage title, since ViewPager's children are not ordered by page index.
 * Server state is set up with signIn, subscribe and customer and read back through post.
 */
package com.dorvolor.docucam

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.dorvolor.docucam.activity.ChoosePlan_NewActivity
import com.dorvolor.docucam.activity.SavedCardsActivity
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PlanTest : AppTest() {

    /**
     * Storage titles in pager order. page(i) finds page i's view by matching names[i].
     */
    private val names = listOf("100 GB", "1000 GB", "CORPORATE")

    private fun plans(intent: Intent = Intent(app, ChoosePlan_NewActivity::class.java)): ChoosePlan_NewActivity {
        val a = launch(ChoosePlan_NewActivity::class.java, intent)
        waitFor("plans") { a.findViewById<ViewPager>(R.id.vpPager).adapter?.count == 3 }
        return a
    }

    /** Shows page [i] as a swipe would and returns its view. */
    private fun ChoosePlan_NewActivity.page(i: Int): View {
        val vp = findViewById<ViewPager>(R.id.vpPager)
        // Jumping without animation and then idling lets the pager lay out the target page before
        // its children are searched.
        vp.setCurrentItem(i, false); idle()
        return (0 until vp.childCount).map { vp.getChildAt(it) }.first { it.text(R.id.tvStorageTitle) == names[i] }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.buy() = findViewById<Button>(R.id.btnBuyPlan)

    @Test
    fun plansInPagerAndBuyOpensPayment() {
        signIn()
        val a = plans()
        val p0 = a.page(0)
        assertEquals("$9.99", p0.text(R.id.tvPrice))
        assertEquals("\u25CF 100 GB of video storage", p0.text(R.id.tvText1))
        assertEquals("Buy This Plan", p0.buy().text.toString())
        val p1 = a.page(1)
        assertEquals("Buy This Plan", p1.buy().text.toString())
        p1.buy().performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals("Payment_NewActivity", i.component!!.shortClassName.substringAfterLast('.'))
        // Buy on the 1000 GB page sends its plan id, name, price $49.99 and amount 4999 to Payment
        // in choose_plan mode.
        assertEquals(listOf("choose_plan", "plan_pro_1000", "1000 GB", "$49.99", "4999"),
            listOf("payment_activity", "plan_id", "plan_name", "total_price", "plan_amount").map { i.getStringExtra(it) })
        val corp = a.page(2)
        // The corporate plan shows no price and no buy button.
        assertEquals("Coming Soon", corp.text(R.id.tvPrice))
        assertEquals(View.GONE, corp.buy().visibility)

        // opened from the upload check: the video travels on to Payment
        val b = plans(Intent(app, ChoosePlan_NewActivity::class.java).putExtra("choose_plan", "video_detail")
            .putExtra("video_url", "/v.mp4").putExtra("video_name", "Clip"))
        // The choose_plan extra becomes Payment's payment_activity value, so Payment returns to
        // the video afterwards.
        b.page(0).buy().performClick()
        val j = shadowOf(b).nextStartedActivity
        assertEquals(listOf("video_detail", "/v.mp4", "Clip", "plan_basic_100"),
            listOf("payment_activity", "video_url", "video_name", "plan_id").map { j.getStringExtra(it) })
    }

    @Test
    fun activePlanLabelsAndUnsubscribe() {
        signIn()
        subscribe("plan_basic_100")
        // The expiry date is read from the server so that the label text can be compared exactly.
        val expires = post("planlist", mapOf("txtuserid" to Preferences.userid!!), auth()).getJSONArray("data")
            .getJSONObject(0).getString("plan_expire_date")
        var a = plans()
        var p = a.page(0)
        assertEquals("Unsubscribe Plan", p.buy().text.toString())
        // tvText5 shows usage and the expiry date for the active plan.
        assertEquals("0 GB of 100 GB used\nExpires on: $expires", p.text(R.id.tvText5))
        // Labels follow from the active 100 GB plan: the larger plan offers Upgrade and the
        // corporate button stays hidden.
        assertEquals("Upgrade", a.page(1).buy().text.toString())
        assertEquals(View.GONE, a.page(2).buy().visibility)

        subscribe("plan_pro_1000")
        a = plans()
        // After switching to 1000 GB, the smaller plan reads Downgrade.
        assertEquals("Downgrade", a.page(0).buy().text.toString())
        p = a.page(1)
        assertEquals("Unsubscribe Plan", p.buy().text.toString())
        // Unsubscribe asks for confirmation, reports the cancellation and returns Home with
        // planActive "0".
        p.buy().performClick()
        alert(a.getString(R.string.sure_to_cancel_plan)).press()
        alert("Your subscription has been cancelled.").press()
        waitForScreen(a, "Home_NewActivity")
        assertEquals("0", Preferences.planActive)
        val plans = post("planlist", mapOf("txtuserid" to Preferences.userid!!), auth()).getJSONArray("data")
        // After cancelling, all three plans on the server are back to subscribe status.
        assertTrue((0 until 3).all { plans.getJSONObject(it).getString("active_status_db") == "subscribe" })
    }

    @Test
    fun savedCardsSelectDeleteAndEmpty() {
        signIn()
        // Two cards are saved, Visa then MasterCard, and the list is expected in that order.
        customer("4242424242424242"); customer("5555555555554444")
        val a = launch(SavedCardsActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvSavedCards)
        val delete = a.findViewById<View>(R.id.ivDelete)
        // The row view bound to a position. It is null until the RecyclerView lays it out, hence
        // the waits before each use.
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // Waits for both the item count and the second row's layout, since the adapter can hold
        // items that are not yet bound.
        waitFor("cards") { rv.adapter?.itemCount == 2 && rv.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.VISIBLE, delete.visibility)
        assertEquals("************4242", row(0).text(R.id.tvCardNo))
        assertEquals("12/2030", row(0).text(R.id.tvMonth_Year))
        assertEquals(R.drawable.logo_visa, shadowOf(row(0).findViewById<ImageView>(R.id.ivCard).drawable).createdFromResId)
        assertEquals(R.drawable.logo_mastercard, shadowOf(row(1).findViewById<ImageView>(R.id.ivCard).drawable).createdFromResId)
        fun checked() = (0..1).map { row(it).findViewById<RadioButton>(R.id.rbPlan).isChecked }
        // The first card starts selected, and tapping row 1 moves the single selection to it.
        assertEquals(listOf(true, false), checked())
        row(1).performClick(); idle()
        assertEquals(listOf(false, true), checked())

        delete.performClick()
        val confirm = alert(a.getString(R.string.sure_to_delete))
        // The negative button on the confirmation keeps both cards.
        confirm.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, rv.adapter!!.itemCount)
        delete.performClick()
        // Confirming deletes the selected MasterCard and leaves the Visa card, with a success
        // toast.
        alert(a.getString(R.string.sure_to_delete)).press()
        waitFor("one card left") { rv.adapter?.itemCount == 1 && rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Your card has been deleted successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("************4242", row(0).text(R.id.tvCardNo))

        // Deleting the last card shows the empty state, hides the delete button and the list, and
        // leaves no cards on the server.
        delete.performClick()
        alert(a.getString(R.string.sure_to_delete)).press()
        waitFor("empty state") { a.findViewById<View>(R.id.llNoDataFound).visibility == View.VISIBLE }
        assertEquals(View.GONE, delete.visibility)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(0, post("get_save_cards", mapOf("user_id" to Preferences.userid!!), auth()).getJSONArray("card_detail").length())
    }
}
