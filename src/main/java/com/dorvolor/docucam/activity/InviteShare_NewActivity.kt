/*
 * Runs a screen for inviting someone to a shared video by email or phone, limited to a chosen
 * start and end date and time. onCreate posts a request for country codes. The response fills the
 * spinner and a parallel list of beans that maps each shown code to its id. findview then binds
 * the views and prefills the start as now and the end as thirty minutes later. Taps on the date
 * and time fields open pickers that update both the field text and the from/to integer fields,
 * which the invite tap checks. A valid invite runs timeStamp to turn the field texts into epoch
 * millis, then web_invition, whose request body reads those millis and the Preferences values.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.CountryCode_NewBean

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Acts as the click listener for the invite button, the close icon and the four date and time
 * fields; onClick tells them apart by view id.
 */
class InviteShare_NewActivity : BaseNewActivity(), View.OnClickListener {
    /**
     * Country code strings in server order; the spinner adapter is built on this list, and
     * ccbeanlist holds the bean with the same code at the same index.
     */
    private val cclist = ArrayList<String>()
    /**
     * Scratch bean, reassigned for each array item while country codes are parsed.
     */
    private var codeBean: CountryCode_NewBean? = null
    /**
     * Millis of the last date picked in either date picker, taken at the time of day when the
     * picker callback ran.
     */
    private var selected_date_millis: Long = 0
    private val ccbeanlist = ArrayList<CountryCode_NewBean>()

    private var btnInvite: Button? = null
    private var edtEmail: EditText? = null
    private var edtToDate: EditText? = null
    private var edtToTime: EditText? = null
    private var edtFromDate: EditText? = null
    private var labelEmail: TextView? = null
    private var labelDateTime: TextView? = null
    private var edtFromTime: EditText? = null
    private var edtPhoneNumber: EditText? = null
    private var ivClose: ImageView? = null
    private var spCountryCode: Spinner? = null
    /**
     * Trimmed copies of the field texts, taken each time Invite is tapped.
     */
    private var edtFDate: String? = null
    private var edtTDate: String? = null
    private var edtFTime: String? = null
    private var edtTTime: String? = null
    private var edtPhone: String? = null
    /**
     * Id matched by the spinner listener for the selected code; stays null until a selection is
     * made.
     */
    private var cc_id: String? = null
    /**
     * These hold what the date and time fields show: findview sets them with the prefilled text
     * and the pickers with the picked values. The checks in onClick compare them.
     */
    private var fromHour: Int = 0
    private var fromMinite: Int = 0
    private var fromDay: Int = 0
    private var fromMonth: Int = 0
    private var fromYear: Int = 0
    private var toHour: Int = 0
    private var toMinite: Int = 0
    private var toDay: Int = 0
    private var toMonth: Int = 0
    private var toYear: Int = 0
    /**
     * Reset to now at the start of each onClick; the date pickers then add three months to it for
     * their upper bound.
     */
    private var calendar: Calendar? = null
    private var appendCal: Calendar? = null
    /**
     * Year, month and day used to seed the date pickers; the month is zero-based, as Calendar
     * gives it.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Trimmed email text; getParams tests it for digits only to choose between the email and phone
     * payloads.
     */
    private var email: String? = null
    /**
     * Epoch millis of the start and end, written by timeStamp just before web_invition and read
     * when Volley asks for the params.
     */
    private var from_timeStamp: Long = 0
    private var to_timeStamp: Long = 0

    /**
     * Alert whose OK button closes this screen with the same slide animation as back and close;
     * here it is called only for the success message.
     */
    private fun showAlert(message: String) {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setTitle(getString(R.string.app_name))
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok)) { dialog, which ->
            finish()
            overridePendingTransition(R.anim.up_to_bottom2, R.anim.bottom_to_up2)
        }
        alertDialog.show()
    }

    /**
     * Must run after setContentView, since every lookup below needs the inflated layout; onCreate
     * calls it last.
     */
    fun findview() {
        edtEmail = findViewById<EditText>(R.id.edtEmail)
        edtToDate = findViewById<EditText>(R.id.edtToDate)
        edtToTime = findViewById<EditText>(R.id.edtToTime)
        edtFromDate = findViewById<EditText>(R.id.edtFromDate)
        labelEmail = findViewById<TextView>(R.id.labelEmail)
        labelDateTime = findViewById<TextView>(R.id.labelDateTime)
        edtFromTime = findViewById<EditText>(R.id.edtFromTime)
        edtPhoneNumber = findViewById<EditText>(R.id.edtPhoneNumber)
        ivClose = findViewById<ImageView>(R.id.ivClose)
        spCountryCode = findViewById<Spinner>(R.id.spCountryCode)
        btnInvite = findViewById<Button>(R.id.btnInvite)

        btnInvite!!.setOnClickListener(this)
        ivClose!!.setOnClickListener(this)
        // The date and time fields are made non-focusable so a tap reaches onClick and opens a
        // picker instead of the keyboard.
        edtFromTime!!.setOnClickListener(this)
        edtFromTime!!.isFocusable = false
        edtToTime!!.setOnClickListener(this)
        edtToTime!!.isFocusable = false
        edtFromDate!!.setOnClickListener(this)
        edtFromDate!!.isFocusable = false
        edtToDate!!.setOnClickListener(this)
        edtToDate!!.isFocusable = false

        spCountryCode!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("LongLogTag")
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                Log.e(TAG, "::>>>position: $position<<>>" + spCountryCode!!.selectedItem.toString())
                for (i in ccbeanlist.indices) {
                    if ((spCountryCode!!.selectedItem.toString() == ccbeanlist[i].country_code)) {
                        cc_id = ccbeanlist[i].id
                        Log.e(TAG, "country code" + cc_id)
                        break
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // hasFocus is not checked, so gaining or losing focus on the phone field clears the email
        // field, and the next listener does the reverse; only one kind of contact is left filled.
        edtPhoneNumber!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                edtEmail!!.setText("")
            }
        }

        edtEmail!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                edtPhoneNumber!!.setText("")
            }
        }

        // Both ranges are seeded from the current moment; Calendar months are zero-based, and
        // mMonth is used as the index into Constants.monthArray.
        calendar = Calendar.getInstance()
        mYear = calendar!!.get(Calendar.YEAR)
        mMonth = calendar!!.get(Calendar.MONTH)
        mDay = calendar!!.get(Calendar.DAY_OF_MONTH)
        val mHour = calendar!!.get(Calendar.HOUR_OF_DAY)
        val mMinute = calendar!!.get(Calendar.MINUTE)
        fromDay = mDay; fromMonth = mMonth; fromYear = mYear
        toDay = mDay; toMonth = mMonth; toYear = mYear
        fromHour = mHour; fromMinite = mMinute

        edtFromDate!!.setText(mDay.toString() + "-" + Constants.monthArray[mMonth] + "-" + mYear)
        edtToDate!!.setText(mDay.toString() + "-" + Constants.monthArray[mMonth] + "-" + mYear)

        edtFromTime!!.setText(String.format("%02d:%02d", mHour, mMinute))

        // The end time defaults to thirty minutes after now: 10:10 gives 10:40, while 10:45 rolls
        // the hour to give 11:15.
        if (mMinute < 30) {
            toHour = mHour; toMinite = mMinute + 30
            edtToTime!!.setText(String.format("%02d:%02d", mHour, (mMinute + 30)))
        } else {
            toHour = mHour + 1; toMinite = mMinute - 30
            edtToTime!!.setText(String.format("%02d:%02d", (mHour + 1), (mMinute - 30)))
        }
    }

    /**
     * Closes with the same exit animation as the close icon and the success alert.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.up_to_bottom2, R.anim.bottom_to_up2)
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View) {
        // A fresh Calendar for each click, so the pickers open on the current date and time rather
        // than on the last picked values.
        calendar = Calendar.getInstance()
        when (v.id) {
            R.id.btnInvite -> {
                // Trimming drops every char at or below a space, so a field holding only blanks
                // counts as empty.
                email = edtEmail!!.text.toString().trim { it <= ' ' }
                edtFDate = edtFromDate!!.text.toString().trim { it <= ' ' }
                edtTDate = edtToDate!!.text.toString().trim { it <= ' ' }
                edtFTime = edtFromTime!!.text.toString().trim { it <= ' ' }
                edtTTime = edtToTime!!.text.toString().trim { it <= ' ' }
                edtPhone = edtPhoneNumber!!.text.toString().trim { it <= ' ' }

                // Either email or phone is enough; the hint shows only when both are empty.
                if (TextUtils.isEmpty(email) && TextUtils.isEmpty(edtPhone)) {
                    labelEmail!!.visibility = View.VISIBLE
                    labelEmail!!.text = "Please enter email or phone number"
                } else {
                    // Date order is judged from the year, month and day fields. A later start
                    // year, or a later start month in the same year, is rejected whatever the days.
                    if (fromYear == toYear && fromMonth == toMonth && fromDay > toDay) {
                        labelEmail!!.visibility = View.GONE
                        labelDateTime!!.visibility = View.VISIBLE
                        labelDateTime!!.text = "Invalid date"
                    } else if (fromYear > toYear || fromYear == toYear && fromMonth > toMonth) {
                        labelEmail!!.visibility = View.GONE
                        labelDateTime!!.visibility = View.VISIBLE
                        labelDateTime!!.text = "Invalid date"
                    } else if ((edtFromDate!!.text.toString() != edtToDate!!.text.toString())) {
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            timeStamp()
                            web_invition()
                        } else {
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                        }
                        labelEmail!!.visibility = View.GONE
                        labelDateTime!!.visibility = View.GONE
                    } else if (fromHour * 60 + fromMinite > toHour * 60 + toMinite) {
                        labelEmail!!.visibility = View.GONE
                        labelDateTime!!.visibility = View.VISIBLE
                        labelDateTime!!.text = "Invalid time"
                    } else {
                        labelEmail!!.visibility = View.GONE
                        labelDateTime!!.visibility = View.GONE
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            timeStamp()
                            web_invition()
                        } else {
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                        }
                    }
                }
            }
            R.id.edtFromDate -> {
                mYear = calendar!!.get(Calendar.YEAR)
                mMonth = calendar!!.get(Calendar.MONTH)
                mDay = calendar!!.get(Calendar.DAY_OF_MONTH)
                // The callback rebuilds the picked date on a Calendar for now and reads it back,
                // so fromDay, fromMonth and fromYear hold the picked date and the field shows it.
                val datePickerDialog = DatePickerDialog(this@InviteShare_NewActivity,
                        DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                            val minCal = Calendar.getInstance()
                            minCal[Calendar.YEAR] = year
                            minCal[Calendar.MONTH] = monthOfYear
                            minCal[Calendar.DAY_OF_MONTH] = dayOfMonth
                            appendCal = Calendar.getInstance()
                            appendCal!![Calendar.YEAR] = year
                            appendCal!![Calendar.MONTH] = monthOfYear
                            appendCal!![Calendar.DAY_OF_MONTH] = dayOfMonth
                            // selected_date_millis keeps the picked date at the current time of
                            // day; minCal is then set from those millis, which yields the same
                            // date back.
                            selected_date_millis = appendCal!!.getTimeInMillis()
                            minCal.setTimeInMillis(selected_date_millis)
                            fromDay = minCal[Calendar.DAY_OF_MONTH]
                            fromMonth = minCal[Calendar.MONTH]
                            fromYear = minCal[Calendar.YEAR]
                            edtFromDate!!.setText(fromDay.toString() + "-" + Constants.monthArray[fromMonth] + "-" + fromYear)
                        }, mYear, mMonth, mDay)
                // The allowed range runs from now to three months ahead; the year, month and day
                // were read above, before add moves the shared calendar.
                datePickerDialog.datePicker.minDate = System.currentTimeMillis()
                calendar!!.add(Calendar.MONTH, 3)
                datePickerDialog.datePicker.maxDate = calendar!!.getTimeInMillis()
                datePickerDialog.show()
            }
            // Same as the start date picker, but it writes the to fields and the end date text.
            R.id.edtToDate -> {
                mYear = calendar!!.get(Calendar.YEAR)
                mMonth = calendar!!.get(Calendar.MONTH)
                mDay = calendar!!.get(Calendar.DAY_OF_MONTH)
                val datePickerDialog = DatePickerDialog(this@InviteShare_NewActivity,
                        DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                            val minCal = Calendar.getInstance()
                            minCal[Calendar.YEAR] = year
                            minCal[Calendar.MONTH] = monthOfYear
                            minCal[Calendar.DAY_OF_MONTH] = dayOfMonth
                            appendCal = Calendar.getInstance()
                            appendCal!![Calendar.YEAR] = year
                            appendCal!![Calendar.MONTH] = monthOfYear
                            appendCal!![Calendar.DAY_OF_MONTH] = dayOfMonth
                            selected_date_millis = appendCal!!.getTimeInMillis()
                            minCal.setTimeInMillis(selected_date_millis)
                            toDay = minCal[Calendar.DAY_OF_MONTH]
                            toMonth = minCal[Calendar.MONTH]
                            toYear = minCal[Calendar.YEAR]
                            edtToDate!!.setText(toDay.toString() + "-" + Constants.monthArray[toMonth] + "-" + toYear)
                        }, mYear, mMonth, mDay)
                datePickerDialog.datePicker.minDate = System.currentTimeMillis()
                calendar!!.add(Calendar.MONTH, 3)
                datePickerDialog.datePicker.maxDate = calendar!!.getTimeInMillis()
                datePickerDialog.show()
            }

            // 24-hour picker opened at the current time; the callback keeps fromHour and
            // fromMinite in step with the text it writes.
            R.id.edtFromTime -> {
                val hour: Int = calendar!!.get(Calendar.HOUR_OF_DAY)
                val minute: Int = calendar!!.get(Calendar.MINUTE)
                val timePickerDialog = TimePickerDialog(this@InviteShare_NewActivity, TimePickerDialog.OnTimeSetListener { timePicker: TimePicker?, hourOfDay: Int, minutes: Int ->
                    fromHour = hourOfDay
                    fromMinite = minutes
                    edtFromTime!!.setText(String.format("%02d:%02d", hourOfDay, minutes))
                }, hour, minute, true)
                timePickerDialog.setTitle("Select Time")
                timePickerDialog.show()
            }
            // Mirrors the start time picker for the end fields.
            R.id.edtToTime -> {
                val hour: Int = calendar!!.get(Calendar.HOUR_OF_DAY)
                val minute: Int = calendar!!.get(Calendar.MINUTE)
                val timePickerDialog = TimePickerDialog(this@InviteShare_NewActivity, TimePickerDialog.OnTimeSetListener { timePicker: TimePicker?, hourOfDay: Int, minutes: Int ->
                    toHour = hourOfDay
                    toMinite = minutes
                    edtToTime!!.setText(String.format("%02d:%02d", hourOfDay, minutes))
                }, hour, minute, true)
                timePickerDialog.setTitle("Select Time")
                timePickerDialog.show()
            }
            // The close icon leaves the screen without sending anything.
            R.id.ivClose -> {
                finish()
                overridePendingTransition(R.anim.up_to_bottom2, R.anim.bottom_to_up2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_share)
        activity = this@InviteShare_NewActivity
        // Country codes are fetched only when the network check passes; otherwise the alert shows
        // and the spinner is left with no adapter.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            getCountry_Codes()
        } else {
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
        }
        findview()
    }

    /**
     * Sends the invitation; timeStamp must run first, because getParams reads from_timeStamp and
     * to_timeStamp when Volley builds the body.
     */
    private fun web_invition() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val stringRequest =
                object : StringRequest(Request.Method.POST,
                        Constants.WEB_INVITATION,
                        com.android.volley.Response.Listener<String> { response ->
                            Log.e("!_@@ video_shared Resp:>", "" + response)
                            // The dialog is hidden before parsing, so a parse failure below leaves
                            // no dialog on screen and only a log entry.
                            hideProgressDialog()
                            try {
                                val jsonResponse = JSONObject(response)
                                val error = jsonResponse.getBoolean(Constants.ERROR)
                                val err_msg = jsonResponse.getString(Constants.ERROR_MSG)

                                // The message checks come before the error flag; any response that
                                // is not one of the two known messages must carry a new auth
                                // token, which replaces the stored one for later requests. If that
                                // key is missing, the JSONException skips the alerts below and is
                                // only logged.
                                if ((err_msg.contains(Constants.TOKEN_NOT_FOUND))) {
                                    Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)
                                } else if ((err_msg.contains(Constants.REQUEST_PARAM_MISSING))) {
                                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                                } else {
                                    val auth = jsonResponse.getString(Constants.AUTHTOKEN)
                                    Preferences.authtoken = auth
                                }
                                // A token or missing-param message already has its alert above.
                                // When error is false, the local showAlert closes this screen on
                                // OK.
                                if (!error) {
                                    showAlert(err_msg)
                                } else if (!err_msg.contains(Constants.TOKEN_NOT_FOUND) && !err_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                                    Utils.showAlert(activity!!, getString(R.string.app_name), err_msg)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e("error..", ": $e")
                            }
                        },
                        com.android.volley.Response.ErrorListener { error ->
                            Log.e("Errorlist", error.toString())
                            // Network and HTTP failures share one generic alert, and the screen
                            // stays open so Invite can be tapped again.
                            hideProgressDialog()
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))

                        }) {
                    // Sends the stored auth key and token with each request; both Preferences
                    // values must be non-null, or the !! throws when Volley reads the headers.
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers[Constants.AUTHKEY] = Preferences.authkey!!
                        headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                        Log.e(TAG, "!_@@ Header :$headers")
                        return headers
                    }

                    override fun getParams(): Map<String, String> {
                        var emailKey: String
                        var emailValue: String
                        val params = HashMap<String, String>()
                        params[Constants.TXTUSERID] = Preferences.userid!!
                        // An email made only of digits, which includes an empty field, also sends
                        // a phone param built from the spinner text followed by the number field:
                        // a code 91 and a number 12345 give 9112345.
                        if ((TextUtils.isDigitsOnly(email))) {
                            emailKey = Constants.EMAIL_ID
                            emailValue = "NA"
                            params["phone"] = spCountryCode!!.selectedItem.toString() + edtPhoneNumber!!.text.toString()

                        } else {
                            emailKey = Constants.EMAIL_ID
                            emailValue = edtEmail!!.text.toString()
                        }
                        // The result is always EMAIL_ID mapped to either "NA" or the email field's text.
                        params[emailKey] = emailValue
                        params["video_id"] = Preferences.shareVideoid!!
                        // Both bounds go as epoch millis strings, parsed in the device default
                        // time zone.
                        params["fromdate"] = from_timeStamp.toString()
                        params["enddate"] = to_timeStamp.toString()
                        params["device_type"] = "Android"
                        Log.e("!_@@ Params :", "" + params)
                        return params
                    }
                }
        // Adding request to request queue
        val requestQueue = DocucamApplication.getRequestQueue()
        // Sixty-second timeout and zero retries, so Volley never resends this POST on its own.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }

    /**
     * Returns the live list rather than a copy, so the add calls in getCountry_Codes grow the list
     * that the adapter shows.
     */
    fun getCclist(): ArrayList<String> {
        return cclist
    }

    /**
     * Loads country codes with an empty POST body; items are appended without clearing, so a
     * second call would add duplicates to both lists.
     */
    fun getCountry_Codes() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val stringRequest = object : StringRequest(Request.Method.POST,
                Constants.COUNTRY_CODE,
                object : com.android.volley.Response.Listener<String> {
                    var error_msg: String? = null

                    @SuppressLint("LongLogTag")
                    override fun onResponse(response: String) {
                        Log.e(TAG, "!_@@ getCountry_Codes Resp:>" + response)
                        hideProgressDialog()
                        try {
                            val jObj = JSONObject(response)
                            val error = jObj.getBoolean("error")
                            // When error is true nothing is added, yet the adapter below is still
                            // set, over a list that may be empty.
                            if (!error) {
                                val array = jObj.getJSONArray("data")
                                for (i in 0 until array.length()) {
                                    codeBean = CountryCode_NewBean()
                                    val obj = array.getJSONObject(i)
                                    val cId = obj.getString("id")
                                    val country_code = obj.getString("country_code")
                                    codeBean!!.id = cId
                                    codeBean!!.country_code = country_code
                                    getCclist().add(country_code)
                                    ccbeanlist.add(codeBean!!)
                                }
                            }
                            // The adapter is built after every item is added, so no change
                            // notification is needed.
                            spCountryCode!!.adapter = ArrayAdapter(activity!!, R.layout.spinner_item, getCclist())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("error..", ": " + e)
                        }
                    }
                },
                com.android.volley.Response.ErrorListener { error ->
                    Log.e("Errorlist", error.toString())
                    // On failure no adapter is set, so the spinner stays empty.
                    hideProgressDialog()
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))

                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        val requestQueue = DocucamApplication.getRequestQueue()
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }

    /**
     * Reads the whole countryCodes.json asset into a UTF-8 string, sizing the buffer by
     * available() and filling it with one read; returns null on IOException.
     */
    fun loadJSONFromAsset(): String? {
        var countrycode: String? = null
        try {
            val inputStream = activity!!.assets.open("countryCodes.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            countrycode = String(buffer, Charsets.UTF_8)
            Log.e(TAG, "country code$countrycode")
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return countrycode
    }

    /**
     * Joins each date field and its time field with a comma and a space, and parses them with the
     * pattern below in the default time zone. The start text must parse, since a failure leaves
     * date null and the !! then throws.
     */
    fun timeStamp() {
        val sdf = SimpleDateFormat("dd-MM-yyyy, HH:mm")
        val dateInString = edtFromDate!!.text.toString() + ", " + edtFromTime!!.text.toString()
        var date: Date? = null
        try {
            date = sdf.parse(dateInString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        from_timeStamp = date!!.time

        Log.e(TAG, "Today is " + from_timeStamp)

        val toDateInString = edtToDate!!.text.toString() + ", " + edtToTime!!.text.toString()
        var toDate: Date? = null
        try {
            toDate = sdf.parse(toDateInString)
        } catch (e: ParseException) {
            e.printStackTrace()
            // fall back to the start date when the end date cannot be parsed
            toDate = date
        }
        to_timeStamp = toDate!!.time

        Log.e(TAG, "Today is " + to_timeStamp)
    }

    /**
     * Set in onCreate to this screen.
     */
    private var activity: Activity? = null

    companion object {
        /**
         * Log tag shared by the Log calls in this class.
         */
        private var TAG = "MyVideoActivity.class"
    }
}
