/*
 * Lets the user pay for a subscription plan with either a saved card picked from a spinner or
 * typed card details, optionally reduced by a promo code, through chained Volley POST requests. On
 * creation it reads the plan, and on the video path the video fields, from intent extras, then a
 * profile request fills the address fields and chains into a saved-card request that fills the
 * spinner and the card inputs. Pay with a saved card goes straight to the purchase request; with
 * typed details it runs validation, asks the server for a Stripe customer id, and only on success
 * buys the plan. The callbacks share mutable fields such as isSavedCardSelected, isCouponApplied,
 * stripCustomerId, discount_amount and the from_* profile values, which each request's getParams
 * reads at the moment it is sent. Every response replaces Preferences.authtoken with the token it
 * returns, unless its error message matches the token-not-found or missing-parameter constants.
 */
package com.dorvolor.docucam.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.Card_NewBean

import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

/**
 * Payment screen that handles its own clicks for the back arrow, Apply, Pay and the terms link;
 * the flags below record which of the typed-card, saved-card and coupon paths the user is on.
 */
class Payment_NewActivity : BaseNewActivity(), View.OnClickListener {

    /**
     * 1 while the agree checkbox is ticked, 0 otherwise; payValidation refuses to contact the
     * server unless it is 1.
     */
    private var flagAgree = 0
    /**
     * Set to 1 by Apply and back to 0 by Pay; payValidation only requests a customer id when it is
     * 0, so a Pay tap always passes this check.
     */
    private var flagPay = 0
    /**
     * Trimmed snapshots taken by payValidation, which checks them only for emptiness; the requests
     * read the EditTexts directly instead of these fields.
     */
    private var cardHolder: String? = null
    private var cardNumber: String? = null
    private var month: String? = null
    private var year: String? = null
    private var securityCode: String? = null
    private var promoCode: String? = null

    /**
     * Plan id, name and price come from intent extras in onCreate; planId and planPrice are
     * dereferenced with !! when the coupon and purchase requests build their params.
     */
    private var planId: String? = null
    private var plan_name: String? = null
    private var planPrice: String? = null
    /**
     * Amount string returned by coupon verification, in the same units as the server's amount; the
     * purchase request sends it in place of planPrice only while isCouponApplied is true.
     */
    private var discount_amount: String? = null
    /**
     * Total shown on tvPlan at start, and put back on tvPlan when an applied coupon is cancelled.
     */
    private var total_price: String? = null
    /**
     * Subscription id from a successful purchase response; it is only logged afterwards.
     */
    private var stripeSubscriptionId: String? = null
    /**
     * Stripe customer id, set either from the selected saved card's bean or from the customer-id
     * response; the purchase request requires it, while the coupon requests send it only when not
     * empty.
     */
    private var stripCustomerId: String? = null
    /**
     * The video_image extra, passed back to VideoDetails_NewActivity after a successful payment.
     */
    private var image_path: String? = null

    /**
     * Video fields read only when the screen was opened from video details; showDialog forwards
     * them unchanged so that screen can be reopened with the same video.
     */
    private var video_name: String? = null
    private var video_reference_id: String? = null
    private var filePath: String? = null
    private var image: String? = null
    private var imagePath: String? = null
    private var video_auto_generate_id: String? = null
    private var video_tags: String? = null
    private var video_additional_note: String? = null

    /**
     * 1 when the remember-me checkbox is ticked, sent as the string "1" or "0" in the customer-id
     * request.
     */
    private var want_save: Int = 0
    /**
     * True after a successful coupon check; while true the promo field is disabled, Apply reads
     * Cancel, the promo text survives clearEdittextforcarddetails, and the purchase sends
     * discount_amount.
     */
    private var isCouponApplied: Boolean = false
    /**
     * Value of the payment_activity extra; "video_detail" and "choose_plan" choose which extras
     * onCreate reads and where showDialog navigates after payment.
     */
    private var video_screen: String? = null
    /**
     * Profile fields filled by retrive_profile; getStripeCustomerId adds each one to its params
     * only when ApplicationHelper.isEmpty reports it as not empty.
     */
    private var from_first_name: String? = null
    private var from_last_name: String? = null
    private var from_phone: String? = null
    private var from_address1: String? = null
    private var from_address2: String? = null
    private var from_state: String? = null
    private var from_city: String? = null
    private var from_postal_code: String? = null
    private var from_country: String? = null
    /**
     * Number of the chosen saved card, or "No Saved" once the typed number reaches 15 characters.
     */
    private var card_no: String? = null
    /**
     * Parallel lists built in the same loop: the label at index i describes the bean at index i,
     * which onItemSelected relies on when it indexes saveCardLiast with the spinner position.
     */
    private val spinnerlist = ArrayList<String>()
    private val saveCardLiast = ArrayList<Card_NewBean>()
    /**
     * Nullable flag starting false; true means the card inputs hold a saved card, so Pay skips
     * validation and the customer-id request.
     */
    private var isSavedCardSelected: Boolean? = false

    /**
     * Views bound in findView; onCreate calls it before starting any request, so callbacks and
     * listeners find them initialised.
     */
    private lateinit var ivBack: ImageView
    private lateinit var btnApply: Button
    private lateinit var edtPromoCode: EditText
    private lateinit var edtCardHolder: EditText
    private lateinit var edtCardNumber: EditText
    private lateinit var edtMonth: EditText
    private lateinit var edtYear: EditText
    private lateinit var edtSecurityCode: EditText
    private lateinit var tvTermAndCondition: TextView
    private lateinit var tvPlan: TextView
    private lateinit var chkAgree: CheckBox
    private lateinit var chkRememberMe: CheckBox
    private lateinit var btnPay: Button
    private lateinit var labelPromoCode: TextView
    private lateinit var labelCardHolder: TextView
    private lateinit var labelCardNumber: TextView
    private lateinit var labelExpirationDate: TextView
    private lateinit var labelSecurityCode: TextView
    private lateinit var spSaveCard: Spinner

    /**
     * Watches the card-number field as text changes, whether typed or set by code.
     */
    private val mTextEditorWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Only an exact length of 15 counts: at that length the input is treated as a typed card,
        // so Pay runs full validation; every other length leaves card_no and isSavedCardSelected
        // unchanged.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.length == 15) {
                card_no = "No Saved"
                isSavedCardSelected = false
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * The Activity reference is set in onCreate and serves as the context for alerts, dialogs,
     * adapters and intents; as a companion member it is shared by every instance of this class.
     */
    companion object {
        private var activity: Activity? = null
        private var TAG = "PaymentActivity"
    }

    /**
     * Runs on a delete key in the number, month or year field, letting the user switch from a
     * saved card to typing a new one.
     */
    private fun clearEdittextforcarddetails() {
        // Only when a saved card had filled the inputs are the number, expiry and security code
        // emptied, so its details are not mixed with newly typed digits.
        if (isSavedCardSelected!!) {
            edtCardNumber.setText("")
            edtMonth.setText("")
            edtYear.setText("")
            edtSecurityCode.setText("")
        }


        // Reset in every case, so the next Pay goes through payValidation and a fresh customer id.
        isSavedCardSelected = false
        // An applied coupon keeps its text because its discount is still sent with the purchase;
        // otherwise the promo field is emptied too.
        if (!isCouponApplied) {
            edtPromoCode.setText("")
        }
    }

    /**
     * Binds views and wires every listener; onCreate calls it right after setContentView and
     * before the profile request, whose callbacks use these views.
     */
    fun findView() {
        ivBack = findViewById(R.id.ivBack)

        tvPlan = findViewById(R.id.tvPlan)
        edtPromoCode = findViewById(R.id.edtPromoCode)
        edtCardHolder = findViewById(R.id.edtCardHolder)
        tvTermAndCondition = findViewById(R.id.tvTermAndCondition)

        edtCardNumber = findViewById(R.id.edtCardNumber)
        edtMonth = findViewById(R.id.edtMonth)
        edtYear = findViewById(R.id.edtYear)
        edtSecurityCode = findViewById(R.id.edtSecurityCode)

        btnApply = findViewById(R.id.btnApply)
        btnPay = findViewById(R.id.btnPay)

        spSaveCard = findViewById(R.id.spSaveCard)
        chkRememberMe = findViewById(R.id.chkRememberMe)
        chkAgree = findViewById(R.id.chkAgree)

        labelPromoCode = findViewById(R.id.labelPromoCode)
        labelCardHolder = findViewById(R.id.labelCardHolder)
        labelCardNumber = findViewById(R.id.labelCardNumber)
        labelExpirationDate = findViewById(R.id.labelExpirationDate)
        labelSecurityCode = findViewById(R.id.labelSecurityCode)

        // Keeps want_save in step with the remember-me checkbox.
        chkRememberMe.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                want_save = 1
            } else {
                want_save = 0
            }
        }
        chkAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            flagAgree = if (isChecked) 1 else 0
        }
        ivBack.setOnClickListener(this)
        btnApply.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        tvTermAndCondition.setOnClickListener(this)


        // Choosing a saved card copies its number, expiry and customer id into the screen and
        // marks the saved-card path, so Pay buys directly with that card's stripCustomerId.
        spSaveCard.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes saveCardLiast because the spinner labels were built from that
                // list in the same order.
                val cardnumber = saveCardLiast[position].card_number.toString()
                card_no = saveCardLiast[position].card_number


                val cardlastchar =
                    Math.max(cardnumber.length - 4, 0).let { cardnumber.substring(it) }
                // Setting the text fires mTextEditorWatcher, which sets isSavedCardSelected to
                // false when the number is exactly 15 characters long.
                edtCardNumber.setText(saveCardLiast[position].card_number)

                edtMonth.setText(saveCardLiast[position].exp_month)

                edtYear.setText(saveCardLiast[position].exp_year)

                stripCustomerId = saveCardLiast[position].customer_id

                // Set after the setText calls, so a watcher reset triggered by those calls cannot
                // undo the saved-card selection.
                isSavedCardSelected = true


            }

            // With no selection the screen falls back to the typed-card path.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                isSavedCardSelected = false
            }
        }
        // Attached after the spinner listener is installed; from here on every change to the
        // number, including those from setText, goes through the watcher.
        edtCardNumber.addTextChangedListener(this.mTextEditorWatcher)



        // Each key event on the number field is checked for delete; the listener can run for both
        // the press and the release of one key, and the clearing gives the same result when
        // repeated.
        edtCardNumber.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Deleting a character clears the filled-in card details
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    clearEdittextforcarddetails()

                }
                // Returning false leaves the event unconsumed, so the field still deletes the
                // character after the details are cleared.
                return false
            }
        })
        // Month and year behave like the number field, so deleting in any of the three clears a
        // saved card's details.
        edtMonth.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    clearEdittextforcarddetails()
                }
                return false
            }
        })
        edtYear.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    clearEdittextforcarddetails()
                }
                return false
            }
        })
    }

    /**
     * Routes clicks from the four views registered in findView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()

            // Apply either cancels an applied coupon or verifies the typed code; the button's text
            // doubles as the state, reading Cancel only while a coupon is applied.
            R.id.btnApply -> {
                flagPay = 1
                promoCode = edtPromoCode.text.toString().trim { it <= ' ' }
                // The Cancel branch restores total_price, re-enables the promo field and returns,
                // so a cancel never triggers another verification.
                if (btnApply.text.toString() == "Cancel") {
                    if (isCouponApplied) {
                        try {
                            tvPlan.text = total_price
                            btnApply.text = "Apply"
                            isCouponApplied = false
                            edtPromoCode.setText("")
                            edtPromoCode.isEnabled = true
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                    return;
                }
                // An empty or all-whitespace code shows the promo label and stops before any
                // request is made.
                if (TextUtils.isEmpty(promoCode)) {
                    labelPromoCode.visibility = View.VISIBLE
                    labelPromoCode.setText(R.string.alert_promo_code)
                    return;
                }

                // The request reads edtPromoCode, planPrice and stripCustomerId when it is sent,
                // so those values are what the server checks.
                verifyCouponWithSavedCards()
            }

            // Pay resets flagPay so payValidation can proceed; a saved card goes straight to the
            // purchase with its customer id, while typed details run validation, then the
            // customer-id request, then the purchase.
            R.id.btnPay -> {
                flagPay = 0;
                if (isSavedCardSelected == false) {
                    payValidation()
                } else {
                    getBuySubscriptionPlan();
                }
            }

            // Opens the terms screen and tells it through an extra that it was opened from
            // payment.
            R.id.tvTermAndCondition -> {
                val intent = Intent(activity, TermsAndCondition_NewActivity::class.java)
                intent.putExtra("termAndCondition", "paymentActivity")
                startActivity(intent)
            }
        }
    }

    /**
     * Sets the static activity reference and binds the views before the profile request, because
     * that request's loader, callbacks and alerts use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        activity = this@Payment_NewActivity
        findView()
        /*********************************** Network Check ***********************************/
        if (Utils.isNetworkAvailable(activity, true, false)) {
            // Starts the profile and saved-card chain; when offline only an alert is shown, so no
            // saved cards are loaded.
            retrive_profile()
        } else {
            Utils.showAlert(
                activity!!,
                getString(R.string.app_name),
                getString(R.string.network_alert)
            )
        }
        /*********************************** Intent Data ***********************************/
        video_screen = intent.getStringExtra("payment_activity")
        // Volley delivers responses on the main thread after onCreate returns, so the extras read
        // here are in place before any response callback or later click uses them.
        if (video_screen == "video_detail") {
            // Video extras are kept only to be handed back to the video details screen after
            // payment.
            filePath =intent.getStringExtra("video_url")
            video_name = intent.getStringExtra("video_name")
            video_reference_id = intent.getStringExtra("video_reference_id")
            video_auto_generate_id = intent.getStringExtra("video_auto_generate_id")
            video_tags = intent.getStringExtra("video_tags")
            video_additional_note = intent.getStringExtra("video_additional_note")
            planId = getIntent().getStringExtra("plan_id")
            plan_name = getIntent().getStringExtra("plan_name")
            planPrice = getIntent().getStringExtra("plan_amount")
            image_path = getIntent().getStringExtra("video_image")
            total_price = intent.getStringExtra("total_price")

            // planPrice and total_price are dereferenced with !!, so this path throws if the
            // plan_amount or total_price extra is absent.
            Log.e(TAG, "Price >>>>" + planPrice!!)
            tvPlan.text = "Total: " + total_price!!
            Log.e(
                TAG, "video_url" + filePath + "video_name" + video_name +
                        "ref id" + video_reference_id + "auto generate id" + video_auto_generate_id +
                        "tags" + video_tags + "note" + video_additional_note +
                        "image_path" + image_path
            )

        } else if (video_screen == "choose_plan") {
            planId = getIntent().getStringExtra("plan_id")
            plan_name = getIntent().getStringExtra("plan_name")
            planPrice = getIntent().getStringExtra("plan_amount")
            total_price = intent.getStringExtra("total_price")
            Log.e(TAG, "Price >>>>" + planPrice!!)
            tvPlan.text = "Total: " + total_price!!

        }
    }

    /**
     * Sends the typed card and the profile address to obtain a Stripe customer id; payValidation
     * is the shown caller, passing "from_pay", which makes a successful response continue straight
     * into getBuySubscriptionPlan.
     */
    private fun getStripeCustomerId(from: String) {
        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.please_wait)
        )
        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.GET_STRIPE_CUSTOMER_ID,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e(TAG, "!_@@ Payment Resp:>>>>>>>>>>>$response")
                    // The loader is hidden before parsing, so it is dismissed even when parsing
                    // throws and the catch below only logs.
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        // getBoolean and getString throw JSONException when a key is absent, which
                        // lands in the catch: the error is logged and no alert is shown.
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            // A response that matches neither constant must carry the auth token
                            // key; if it is absent, getString throws and the success handling
                            // below is skipped.
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        // The error flag is checked separately from the message branches above, so
                        // its alert or success path runs whatever the message matched.
                        if (!error) {
                            stripCustomerId = jsonObject.getString("stripe_customer_id")
                            Log.e(TAG, "Strip Customer Id >>>>" + stripCustomerId!!)
                            // Network is checked again before the purchase, since this callback
                            // may run long after the original check.
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                // Only "from_pay" continues to the purchase; any other value
                                // stores the customer id and stops.
                                if (from == "from_pay") {
                                    getBuySubscriptionPlan()
                                }
                            } else {
                                Utils.showAlert(
                                    activity!!, getString(R.string.app_name),
                                    getString(R.string.network_alert)
                                )
                            }
                        } else {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                error_msg!!
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }

                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Log.e("Errorlist", e.toString())
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                }
            }) {

            // Volley calls getHeaders when it performs the request, so it sends the token saved by
            // the most recent response; the !! throws if either preference is null.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            // Card values are read from the EditTexts when the request is sent, not from the
            // trimmed copies taken by payValidation.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["user_id"] = Preferences.userid!!
                params["card_number"] = edtCardNumber.text.toString()
                params[Constants.EMAIL_ID] = Preferences.useremail!!
                params["exp_year"] = edtYear.text.toString()
                params["exp_month"] = edtMonth.text.toString()
                params["cvv"] = edtSecurityCode.text.toString()
                params["want_save"] = want_save.toString()
                params["currency"] = "usd"

                // The name combines first and last name with one space and is sent only when the
                // first name is not empty.
                if (!ApplicationHelper.isEmpty(from_first_name)) {

                    params["name"] = "$from_first_name $from_last_name"
                }
                if (!ApplicationHelper.isEmpty(from_address1)) {
                    params["address1"] = from_address1!!
                }
                if (!ApplicationHelper.isEmpty(from_address2)) {
                    params["address2"] = from_address2!!
                }
                if (!ApplicationHelper.isEmpty(from_city)) {
                    params["city"] = from_city!!
                }
                if (!ApplicationHelper.isEmpty(from_state)) {
                    params["state"] = from_state!!
                }
                if (!ApplicationHelper.isEmpty(from_postal_code)) {
                    params["zip"] = from_postal_code!!
                }
                if (!ApplicationHelper.isEmpty(from_country)) {
                    params["country"] = from_country!!
                }
                if (!ApplicationHelper.isEmpty(from_phone)) {
                    params["phone"] = from_phone!!
                }

                Log.e("!_@@ Params :", "" + params.keys)
                return params
            }
        }
        // All requests share the application's queue; the policy allows a 60000 ms timeout with 0
        // retries, so a timed-out POST is not sent a second time.
        val queue = DocucamApplication.getRequestQueue()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)
    }

    /**
     * First step of the load chain: fetches the profile for the address fields, then requests the
     * saved cards whether or not the error flag was set, as long as parsing did not throw.
     */
    private fun retrive_profile() {
        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.please_wait)
        )

        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.RETRIVE_PROFILE,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e("!_@@ Profile Resp:>", "" + response)
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        if (!error) {
                            val profile = jsonObject.getJSONObject(Constants.KEY_DATA)
                            // These values are read and discarded, but getString still throws when
                            // a key is absent, which skips the saved-card request.
                            profile.getString("user_email")
                            from_first_name = profile.getString("firstname")
                            from_last_name = profile.getString("lastname")
                            from_phone = profile.getString("phone")
                            profile.getString("companyname")
                            from_address1 = profile.getString("address1")

                            from_address2 = profile.getString("address2")
                            from_state = profile.getString("state")
                            from_city = profile.getString("city")
                            from_postal_code = profile.getString("zip")
                            from_country = profile.getString("country")
                        }
                        // Chaining inside the response keeps the two loaders from overlapping and
                        // lets the card request use the token just saved.
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            retrive_save_card_clone()
                        } else {
                            Utils.showAlert(
                                activity!!, getString(R.string.app_name),
                                getString(R.string.network_alert)
                            )
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }

                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Log.e("Errorlist", e.toString())
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // This endpoint takes the user id under the key txtuserid, unlike the user_id used
                // by the other requests.
                params["txtuserid"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        val queue = DocucamApplication.getRequestQueue()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)

    }


    /**
     * Loads the user's saved cards into saveCardLiast and spinnerlist, sets the spinner adapter,
     * and hides the spinner when the list is empty.
     */
    private fun retrive_save_card_clone() {
        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.retrieving_card_list)
        )

        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.RETRIVE_SAVE_CARD_LIST_CLONE,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e("!_@@ Save Card Resp:>", "" + response)
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        if (!error) {
                            // Every field below is required; a card lacking any key throws,
                            // leaving earlier cards in the lists but skipping the adapter and the
                            // empty-list handling.
                            val saveCard = jsonObject.getJSONArray("card_detail")
                            var i = 0
                            val size = saveCard.length()
                            while (i < size) {
                                val mydata = saveCard.getJSONObject(i)
                                val card_bean = Card_NewBean()
                                val addresscity: String = mydata.getString("city")
                                val address_Country: String = mydata.getString("country")
                                val addressState: String = mydata.getString("state")
                                val addressline1: String = mydata.getString("addressline1")
                                val addressline2: String = mydata.getString("addressline2")
                                val addresspostal: String = mydata.getString("postalcode")


                                val email: String = mydata.getString("email")

                                val name: String = mydata.getString("name")
                                val phone: String = mydata.getString("phone")


                                val brand: String = mydata.getString("brand")
                                val exp_month: String = mydata.getString("exp_month")
                                val expiryyear: String = mydata.getString("exp_year")

                                val cardnumber: String = mydata.getString("card_number")
                                val wallet: String = mydata.getString("wallet")
                                val created: String = mydata.getString("created")
                                val customer_id: String = mydata.getString("customerid")
                                val payment_type: String = mydata.getString("payment_type")


                                card_bean.address_city = addresscity
                                card_bean.address_country = address_Country
                                card_bean.address_state = addressState
                                card_bean.address_line1 = addressline1
                                card_bean.address_line2 = addressline2
                                card_bean.address_postal_code = addresspostal

                                card_bean.email = email
                                card_bean.name = name
                                card_bean.phone = phone


                                card_bean.card_brand = brand
                                card_bean.exp_month = exp_month
                                card_bean.exp_year = expiryyear
                                card_bean.card_number = cardnumber

                                card_bean.wallet = wallet
                                card_bean.created = created
                                card_bean.customer_id = customer_id
                                card_bean.type = payment_type


                                // Last four characters for the label, with max guarding short
                                // numbers: "123456789" gives index 5 and "6789", while "12" gives
                                // index 0 and keeps "12"; month "4" and year "2027" then produce
                                // "****6789  4/2027".
                                val cardlastchar =
                                    Math.max(cardnumber.length - 4, 0)
                                        .let { cardnumber.substring(it) }
                                // Both lists grow together in this loop, so spinner positions and
                                // bean indexes stay aligned.
                                saveCardLiast.add(card_bean)
                                spinnerlist.add("****" + cardlastchar + "  " + exp_month + "/" + expiryyear)

                                // The inputs are overwritten on each pass, so after the loop they
                                // show the last card in the list.
                                edtCardNumber.setText(cardnumber)
                                edtMonth.setText(exp_month)
                                edtYear.setText(expiryyear)

                                i++
                            }
                            // The adapter is created only when the error flag is false; the
                            // spinner then reports its selection through the listener set in
                            // findView.
                            spSaveCard.adapter = ArrayAdapter<String>(
                                activity!!,
                                R.layout.spinner_item,
                                spinnerlist
                            )


                        }

                        // An empty list here covers both an empty card array and an error
                        // response; the spinner is hidden and its margins reset.
                        if (spinnerlist.size == 0) {
                            Log.e(TAG,":::>>>size: "+spinnerlist.size)
                            spSaveCard.visibility = View.GONE
                            setMargins(spSaveCard, 10, 50, 10, 10)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["user_id"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        val queue = DocucamApplication.getRequestQueue()
        // The queue's cache is cleared before this request is added.
        queue.cache.clear()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)

    }

    /**
     * Applies margins in pixels only when the view's layout params support margins; any other type
     * leaves the view unchanged.
     */
    private fun setMargins(
        v: View,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            // requestLayout makes the new margins take effect on the next layout pass.
            v.requestLayout()
        }
    }


    /**
     * Buys the plan with stripCustomerId and either the coupon amount or the full price; reached
     * from Pay with a saved card or from a successful customer-id response, and on success marks
     * the plan active and shows the completion dialog.
     */
    private fun getBuySubscriptionPlan() {

        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.please_wait)
        )
        // Holds the posted params for the crash log
        val post_params = arrayOfNulls<String>(1)
        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.BUY_SUBSCRIPTION_PLAN,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e(TAG, "!_@@ Buy Subscription Plan Resp:>$response")
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        this.error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (this.error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (this.error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        if (!error) {
                            val data = jsonObject.getJSONObject(Constants.KEY_DATA)
                            // The subscription id is read from the nested data object, not from
                            // the top level of the response.
                            stripeSubscriptionId = data.getString("stripe_subscription_id")
                            Log.e(TAG, "Strip Subscription Id >>>>" + stripeSubscriptionId!!)
                            // Stored as the string "1" in Preferences, which other screens can
                            // read to see that a plan is active.
                            Preferences.planActive = "1"
                            showDialog("Payment of your subscription for plan $plan_name has been successful.")
                        } else {
                            // On an error flag the server message is shown through the helper
                            // toast, a plain toast and an alert.
                            ApplicationHelper.showToast(activity, this.error_msg!!)
                            Toast.makeText(applicationContext, this.error_msg, Toast.LENGTH_SHORT)
                                .show()
                            Utils.showAlert(
                                activity!!, getString(R.string.app_name),
                                this.error_msg!!
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }

                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Log.e("Errorlist", e.toString())
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                    // The error is recorded with the endpoint and the parameter string saved in
                    // post_params.
                    BaseNewActivity().crashlogwithStringdata(
                        activity!!,
                        Constants.BUY_SUBSCRIPTION_PLAN,
                        post_params[0].toString()
                    )
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["email_id"] = Preferences.useremail!!
                params["user_id"] = Preferences.userid!!
                // stripCustomerId must be set by now, either from a saved card or from
                // getStripeCustomerId, since !! throws on null.
                params["stripe_customer_id"] = stripCustomerId!!
                params["plan_id"] = planId!!
                // The promo text is sent as it stands in the field; with no coupon applied it may
                // be empty or hold an unverified code.
                params["couponcode"] = edtPromoCode.text.toString()
                params["credit"] = ""
                // With a coupon, discount_amount holds the server's reduced amount; without one
                // the full planPrice is sent under the same key.
                params["discount_amount"] =
                    if (isCouponApplied) discount_amount!! else planPrice!!
                Log.e("!_@@ Params :", "" + params)

                // Saved as one string so the error listener can include the parameters in its log.
                post_params[0] = params.toString()

                Log.e("!_@@ Parms :", "" + params + "\n\n\n" + "post_params:  " + post_params)

                return params
            }
        }

        val queue = DocucamApplication.getRequestQueue()
        queue.cache.clear()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)

    }

    /**
     * Shows the success message; its OK button sends the user back to the screen that opened
     * payment and finishes this one.
     */
    private fun showDialog(text: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(text)
        builder.setPositiveButton(getString(android.R.string.ok)) { dialog, which ->
            var intent: Intent? = null
            // Returning to video details sends video_screen "payment" together with the stored
            // video extras, so that screen can reopen the same video.
            if (video_screen == "video_detail") {
                intent = Intent(activity, VideoDetails_NewActivity::class.java)
                intent.putExtra("video_screen", "payment")
           intent.putExtra("video_url", filePath)
                intent.putExtra("video_name", video_name)
                intent.putExtra("video_image", image_path)
                intent.putExtra("video_reference_id", video_reference_id)
                intent.putExtra("video_auto_generate_id", video_auto_generate_id)
                intent.putExtra("video_tags", video_tags)
                intent.putExtra("video_additional_note", video_additional_note)


            } else if (video_screen == "choose_plan") {
                intent = Intent(activity, Home_NewActivity::class.java)
            } else {
                // With any other video_screen value OK only closes the dialog and the payment
                // screen stays open.
                return@setPositiveButton
            }

            // intent is non-null here because the else branch has already returned; CLEAR_TOP
            // finishes activities above the target if it is already in the task.
            intent!!.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Coupon check that reads the reduced amount from final_amount inside the data object;
     * otherwise it matches verifyCouponWithSavedCards.
     */
    private fun verifyCoupon() {
        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.please_wait)
        )

        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.VERIFY_COUPON,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e("!_@@ verify coupon:>", "" + response)
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        if (!error) {
                            isCouponApplied = true
                            btnApply.text = "Cancel"
                            edtPromoCode.isEnabled = false
                            val data = jsonObject.getJSONObject(Constants.KEY_DATA)
                            discount_amount = data.getString("final_amount")
                            // The amount is divided by 100 and formatted as US currency, so "1999"
                            // becomes 19.99 and shows as "$19.99".
                            val amount = java.lang.Double.parseDouble(discount_amount)
                            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
                            val netAmount = amount / 100
                            val full_amount = formatter.format(netAmount)
                            Log.e(TAG, "amount$discount_amount")
                            tvPlan.text = full_amount
                            Log.e(TAG, "verify coupon >>>>$full_amount")
                        } else {
                            isCouponApplied = false
                            ApplicationHelper.showToast(activity, error_msg!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }

                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Log.e("Errorlist", e.toString())
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // The customer id is sent only when present, for example after a saved card was
                // selected or after an earlier customer-id request.
                if (!ApplicationHelper.isEmpty(stripCustomerId)) {
                    params["stripe_customer_id"] = stripCustomerId!!
                }
                params["couponcode"] = edtPromoCode.text.toString()
                params["amount"] = planPrice!!
                params["user_id"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        val queue = DocucamApplication.getRequestQueue()
        queue.cache.clear()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)


    }

    /**
     * Coupon check used by Apply; it reads amount_after_discount from the top level of the
     * response and, on success, locks the promo field and shows the reduced total.
     */
    private fun verifyCouponWithSavedCards() {
        /*************LOADER******************/
        ShowProgressDialog(
            activity!!,
            getString(R.string.please_wait)
        )
        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.VERIFY_COUPON,
            object : Response.Listener<String> {
                internal var error_msg: String? = null
                override fun onResponse(response: String) {
                    Log.e("!_@@ verify coupon:>", "" + response)
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        } else {
                            val authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }
                        if (!error) {
                            // The coupon state is switched before the amount is parsed; Cancel
                            // later uses isCouponApplied and the button text to restore
                            // total_price.
                            isCouponApplied = true
                            btnApply.text = "Cancel"
                            edtPromoCode.isEnabled = false
                            discount_amount = jsonObject.getString("amount_after_discount")
                            // The same conversion as verifyCoupon: "1999" becomes 19.99 and is
                            // shown as "$19.99".
                            val amount = java.lang.Double.parseDouble(discount_amount)
                            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
                            val netAmount = amount / 100
                            val full_amount = formatter.format(netAmount)
                            Log.e(TAG, "amount$discount_amount")
                            tvPlan.text = full_amount
                            Log.e(TAG, "verify coupon >>>>$full_amount")
                        } else {
                            // A rejected code leaves the field editable and Apply unchanged, and
                            // shows the server message as a toast.
                            isCouponApplied = false
                            ApplicationHelper.showToast(activity, error_msg!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }

                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Log.e("Errorlist", e.toString())
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )
                }
            }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Without a stored customer id the server receives only the code, the plan price
                // and the user id.
                if (!ApplicationHelper.isEmpty(stripCustomerId)) {
                    params["stripe_customer_id"] = stripCustomerId!!
                }
                params["couponcode"] = edtPromoCode.text.toString()
                params["amount"] = planPrice!!
                params["user_id"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        val queue = DocucamApplication.getRequestQueue()
        queue.cache.clear()
        stringRequest.retryPolicy =
            DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)


    }


    /**
     * Checks the typed fields for emptiness only, in the order holder, number, month, year,
     * security code; the first empty one shows its own label with every other label hidden, and
     * the method stops.
     */
    fun payValidation() {
        // The trim predicate removes leading and trailing characters up to and including the space
        // character, so a field holding only spaces counts as empty.
        cardHolder = edtCardHolder.text.toString().trim { it <= ' ' }
        cardNumber = edtCardNumber.text.toString().trim { it <= ' ' }
        month = edtMonth.text.toString().trim { it <= ' ' }
        year = edtYear.text.toString().trim { it <= ' ' }
        securityCode = edtSecurityCode.text.toString().trim { it <= ' ' }
        promoCode = edtPromoCode.text.toString().trim { it <= ' ' }

        if (TextUtils.isEmpty(cardHolder)) {

            labelCardHolder.visibility = View.VISIBLE
            labelPromoCode.visibility = View.GONE
            labelCardNumber.visibility = View.GONE
            labelExpirationDate.visibility = View.GONE
            labelSecurityCode.visibility = View.GONE
            labelCardHolder.setText(R.string.alert_card_holder)
            return
        }
        if (TextUtils.isEmpty(cardNumber)) {
            labelCardNumber.visibility = View.VISIBLE
            labelPromoCode.visibility = View.GONE
            labelCardHolder.visibility = View.GONE
            labelExpirationDate.visibility = View.GONE
            labelSecurityCode.visibility = View.GONE
            labelCardNumber.setText(R.string.alert_card_number)
            return
        }

        // Month and year share the expiration label and message.
        if (TextUtils.isEmpty(month)) {
            labelExpirationDate.visibility = View.VISIBLE
            labelPromoCode.visibility = View.GONE
            labelCardHolder.visibility = View.GONE
            labelCardNumber.visibility = View.GONE
            labelSecurityCode.visibility = View.GONE
            labelExpirationDate.setText(R.string.alert_expiration_date)
            return
        }

        if (TextUtils.isEmpty(year)) {
            labelExpirationDate.visibility = View.VISIBLE
            labelPromoCode.visibility = View.GONE
            labelCardHolder.visibility = View.GONE
            labelCardNumber.visibility = View.GONE
            labelSecurityCode.visibility = View.GONE
            labelExpirationDate.setText(R.string.alert_expiration_date)
            return
        }

        if (TextUtils.isEmpty(securityCode)) {
            labelSecurityCode.visibility = View.VISIBLE
            labelPromoCode.visibility = View.GONE
            labelCardHolder.visibility = View.GONE
            labelCardNumber.visibility = View.GONE
            labelExpirationDate.visibility = View.GONE
            labelSecurityCode.setText(R.string.alert_security_code)
            return
        }

        // All fields are filled, so every error label is hidden before the agreement check.
        labelSecurityCode.visibility = View.GONE
        labelPromoCode.visibility = View.GONE
        labelCardHolder.visibility = View.GONE
        labelCardNumber.visibility = View.GONE
        labelExpirationDate.visibility = View.GONE
        // The customer-id request runs only when terms are agreed, flagPay is 0 and the network is
        // up; without agreement a terms alert is shown instead.
        if (flagAgree == 1) {
            if (flagPay == 0) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getStripeCustomerId("from_pay")
                } else {
                    Utils.showAlert(
                        activity!!, getString(R.string.app_name),
                        getString(R.string.network_alert)
                    )
                }
            }
        } else {
            Utils.showAlert(
                activity!!,
                getString(R.string.app_name),
                getString(R.string.alert_terms)
            )
        }
    }

}
