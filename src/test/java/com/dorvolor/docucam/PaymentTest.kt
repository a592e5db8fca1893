/*
 * Runs Payment_NewActivity against BackendServer: coupon entry, payment with a new or a saved
 * card, a billing failure and the order of the card-field checks. The pay helper launches the
 * screen for a 100 GB plan with plan_amount 999 and waits until the saved-card spinner is hidden
 * or filled. Each test signs in first and sets server.billing around the Pay click. The finally
 * block puts back a refusing function so later payments are declined again.
 */
package com.dorvolor.docucam

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import backend.BackendServer
import com.dorvolor.docucam.activity.Payment_NewActivity
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class PaymentTest : AppTest() {

    private fun pay(mode: String = "choose_plan", vararg extras: Pair<String, String>): Payment_NewActivity {
        val i = Intent(app, Payment_NewActivity::class.java).putExtra("payment_activity", mode).putExtra("plan_id", "plan_basic_100")
            .putExtra("plan_name", "100 GB").putExtra("total_price", "$9.99").putExtra("plan_amount", "999")
        extras.forEach { i.putExtra(it.first, it.second) }
        val a = launch(Payment_NewActivity::class.java, i)
        val sp = a.findViewById<Spinner>(R.id.spSaveCard)
        // Saved cards load asynchronously. The screen is ready once the spinner is hidden, as with
        // no cards, or has an adapter.
        waitFor("saved cards") { sp.visibility == View.GONE || sp.adapter != null }
        return a
    }

    @Test
    fun newCardCouponUnpaidThenPaid() {
        signIn()
        val a = pay()
        assertEquals("Total: $9.99", a.text(R.id.tvPlan))
        assertEquals(View.GONE, a.findViewById<View>(R.id.spSaveCard).visibility)
        // Apply with an empty code only shows the promo-code label.
        a.click(R.id.btnApply)
        assertEquals(a.getString(R.string.alert_promo_code), a.text(R.id.labelPromoCode))
        a.type(R.id.edtPromoCode, "NOPE")
        a.click(R.id.btnApply)
        // The server refuses NOPE with a toast, and the button stays Apply.
        waitFor("coupon refused") { ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
        assertEquals("Apply", a.text(R.id.btnApply))
        a.type(R.id.edtPromoCode, "HALFOFF")
        a.click(R.id.btnApply)
        // HALFOFF takes $9.99 to $4.99, locks the code field and turns the button into Cancel.
        waitFor("coupon applied") { a.text(R.id.btnApply) == "Cancel" }
        assertEquals("$4.99", a.text(R.id.tvPlan))
        assertFalse(a.findViewById<View>(R.id.edtPromoCode).isEnabled)
        // Cancel restores the full price and clears the code. The coupon is then applied again for
        // the payment.
        a.click(R.id.btnApply)
        assertEquals("$9.99", a.text(R.id.tvPlan))
        assertEquals("", a.text(R.id.edtPromoCode))
        a.type(R.id.edtPromoCode, "HALFOFF")
        a.click(R.id.btnApply)
        waitFor("coupon applied") { a.text(R.id.btnApply) == "Cancel" }

        a.type(R.id.edtCardHolder, "Ann Lee"); a.type(R.id.edtCardNumber, "4242424242424242")
        a.type(R.id.edtMonth, "12"); a.type(R.id.edtYear, "2030"); a.type(R.id.edtSecurityCode, "123")
        a.findViewById<CheckBox>(R.id.chkRememberMe).isChecked = true
        a.findViewById<CheckBox>(R.id.chkAgree).isChecked = true
        // Billing still refuses here, so the first Pay shows the decline and planActive stays "0".
        a.click(R.id.btnPay)
        alert("Your card was declined.").press()
        assertEquals("0", Preferences.planActive)

        var charged: String? = null
        // This billing records the amount and accepts. The amount must be 499, the coupon price,
        // rather than 999.
        server!!.billing = { _, _, amount -> charged = amount; true }
        try {
            a.click(R.id.btnPay)
            alert("Payment of your subscription for plan 100 GB has been successful.").press()
        } finally { server!!.billing = { _, _, _ -> false } }
        waitForScreen(a, "Home_NewActivity")
        assertEquals("499", charged)
        assertEquals("1", Preferences.planActive)
        // The server's plan list shows the plan activated. Because Remember Me was checked, the
        // card is stored masked to its last four digits.
        val plan = post("planlist", mapOf("txtuserid" to Preferences.userid!!), auth()).getJSONArray("data").getJSONObject(0)
        assertEquals("activated", plan.getString("active_status_db"))
        val cards = post("get_save_cards", mapOf("user_id" to Preferences.userid!!), auth()).getJSONArray("card_detail")
        assertEquals("************4242", cards.getJSONObject(0).getString("card_number"))
    }

    @Test
    fun savedCardPaysAndReturnsToVideoDetails() {
        signIn()
        // A MasterCard is saved first, so the spinner lists it and the number field is pre-filled
        // in masked form.
        customer("5555555555554444")
        val a = pay("video_detail", "video_url" to "/v.mp4", "video_name" to "Clip", "video_tags" to "a,b")
        val sp = a.findViewById<Spinner>(R.id.spSaveCard)
        assertEquals(1, sp.adapter.count)
        assertEquals("****4444  12/2030", sp.selectedItem)
        assertEquals("************4444", a.text(R.id.edtCardNumber))
        server!!.billing = { _, _, _ -> true }
        try {
            a.click(R.id.btnPay)
            alert("Payment of your subscription for plan 100 GB has been successful.").press()
        } finally { server!!.billing = { _, _, _ -> false } }
        // In video_detail mode, success returns to VideoDetails_NewActivity with the video extras
        // and video_screen set to payment.
        val i = shadowOf(a).nextStartedActivity
        assertEquals("VideoDetails_NewActivity", i.component!!.className.substringAfterLast('.'))
        assertEquals(listOf("payment", "/v.mp4", "Clip", "a,b"),
            listOf("video_screen", "video_url", "video_name", "video_tags").map { i.getStringExtra(it) })
        // A fresh login reports subscription_flag "1", so the payment reached the account.
        assertEquals("1", post("login", mapOf("txtemail" to Preferences.useremail!!, "txtpassword" to "secret12",
            "device_config" to "t", "device_type" to "Android", "live_user" to "1"), auth()).getJSONObject("data").getString("subscription_flag"))
    }

    @Test
    fun serverFailureShowsNetworkAlertAndPostsCrashLog() {
        signIn()
        val a = pay()
        a.type(R.id.edtCardHolder, "Ann Lee"); a.type(R.id.edtCardNumber, "4242424242424242")
        a.type(R.id.edtMonth, "12"); a.type(R.id.edtYear, "2030"); a.type(R.id.edtSecurityCode, "123")
        a.findViewById<CheckBox>(R.id.chkAgree).isChecked = true
        server!!.billing = { _, _, _ -> throw IllegalStateException("billing service down") }  // the stand-in answers 500
        try {
            a.click(R.id.btnPay)
            alert(a.getString(R.string.alert_network))
        } finally { server!!.billing = { _, _, _ -> false } }
        // crashlog.php appends each call to <data dir>/crashlog.txt; the stand-in offers no other view of it
        val dir = BackendServer::class.java.getDeclaredField("dataDir").apply { isAccessible = true }.get(server) as File
        val log = File(dir, "crashlog.txt")
        // A matching line holds tab, user id, tab, the subscription request name, tab, then the
        // request data opening with a brace. Only the text after this prefix is checked.
        val line = "\t${Preferences.userid}\t${Constants.BUY_SUBSCRIPTION_PLAN}\t{"
        // The log is written outside the click, so the test waits for the line to appear.
        waitFor("crash log") { log.isFile && log.readLines().any { it.contains(line) } }
        val data = log.readLines().last { it.contains(line) }.substringAfter(line)
        // With no coupon applied, discount_amount carries the full 999 alongside the plan id.
        assertTrue(data, listOf("plan_id=plan_basic_100", "discount_amount=999").all { it in data })
        assertEquals("0", Preferences.planActive)
    }

    @Test
    fun cardChecksInOrderThenTerms() {
        signIn()
        val a = pay()
        // These are all five error labels. After each Pay, only the label of the first empty field
        // may be visible.
        val labels = listOf(R.id.labelCardHolder, R.id.labelCardNumber, R.id.labelExpirationDate, R.id.labelSecurityCode, R.id.labelPromoCode)
        val steps = listOf(Triple(R.id.edtCardHolder, R.id.labelCardHolder, "Ann Lee"),
            Triple(R.id.edtCardNumber, R.id.labelCardNumber, "4242424242424242"), Triple(R.id.edtMonth, R.id.labelExpirationDate, "12"),
            Triple(R.id.edtYear, R.id.labelExpirationDate, "2030"), Triple(R.id.edtSecurityCode, R.id.labelSecurityCode, "123"))
        val texts = mapOf(R.id.labelCardHolder to R.string.alert_card_holder, R.id.labelCardNumber to R.string.alert_card_number,
            R.id.labelExpirationDate to R.string.alert_expiration_date, R.id.labelSecurityCode to R.string.alert_security_code)
        // Fields are filled one per Pay press in the order holder, number, month, year, security
        // code. Month and year share the expiration label, so it is expected twice in a row.
        for ((field, label, value) in steps) {
            a.click(R.id.btnPay)
            assertEquals("empty ${a.resources.getResourceEntryName(field)}", labels.filter { it == label },
                labels.filter { a.findViewById<View>(it).visibility == View.VISIBLE })
            assertEquals(a.getString(texts.getValue(label)), a.text(label))
            a.type(field, value)
        }
        // With every field filled no label shows, and the terms alert appears because chkAgree was
        // never checked.
        a.click(R.id.btnPay)
        assertEquals(listOf<Int>(), labels.filter { a.findViewById<View>(it).visibility == View.VISIBLE })
        alert(a.getString(R.string.alert_terms))
    }
}
