/*
 * Collects a user's street address and posts it, with the stored user id, to a profile endpoint
 * using Volley. onCreate inflates the layout and calls findviews, which wires the submit and back
 * buttons to onClick and a text watcher to the postal-code field. Once the postal code reaches
 * exactly five characters, the watcher calls getStateCity, a GET request whose JSON reply fills in
 * the state and city fields. On submit, onClick checks the required fields in order and, if all
 * are present and the network is up, calls set_profile to POST the form. Each request shows a
 * progress dialog that both the success and error listeners hide, and a successful save marks the
 * profile as set up and moves to the home screen.
 */
package com.dorvolor.docucam.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils

import org.json.JSONObject

/**
 * Both clickable views, the submit button and the back icon, are routed to the single onClick
 * below. The spinner selection callbacks required by AdapterView.OnItemSelectedListener have empty
 * bodies.
 */
class SetupProfileActivity : BaseNewActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    private var mHour: Int = 0
    private var mMinute: Int = 0
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var rgGender: RadioGroup? = null
    private var rbMale: RadioButton? = null
    private var rbFemale: RadioButton? = null
    private var edtDateofBirth: EditText? = null
    private var edtAddress1: EditText? = null
    private var edtAddress2: EditText? = null
    private var edtPostalCode: EditText? = null
    private var edtState: EditText? = null
    private var edtCity: EditText? = null
    private var edtPhoneNumber: EditText? = null
    private var btnSubmit: Button? = null
    private var tvCountry: TextView? = null
    /**
     * A single-entry array that is passed as the data for the ArrayAdapter built in findviews.
     */
    internal var country = arrayOf("USA")
    /**
     * Filled from the Constants.FROM_SCREEN extra in onCreate, and stays null when the launching
     * intent has no such extra.
     */
    private var from_screen: String? = null
    private var datelimit: Long = 0
    private var ivBack: ImageView? = null
    private var labelAdd1: TextView? = null
    private var labelAdd2: TextView? = null
    private var labelPostalCode: TextView? = null
    private var labelState: TextView? = null
    private var labelCity: TextView? = null
    /**
     * This instance, set in onCreate; dialogs and intents in the callbacks use it as their context.
     */
    private var activity: Activity? = null

    /**
     * The default back handling runs first, and then finish closes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * setContentView must run before findviews, because findViewById returns views only from the
     * inflated layout. The activity field is set before any listener can fire and read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_profile)
        activity = this
        findviews()
        from_screen = intent.getStringExtra(Constants.FROM_SCREEN)
    }

    private fun findviews() {
        edtAddress1 = findViewById(R.id.edtaddress1)
        edtAddress2 = findViewById(R.id.edtaddress2)
        edtPostalCode = findViewById(R.id.edtPostalcode)
        edtState = findViewById(R.id.edtState)
        edtCity = findViewById(R.id.edtCity)
        btnSubmit = findViewById(R.id.btnSubmit)
        // mTextEditorWatcher is a property initialiser, so it already exists when the activity
        // object is constructed, well before onCreate calls this method.
        edtPostalCode!!.addTextChangedListener(mTextEditorWatcher)
        tvCountry = findViewById(R.id.edtCountry)
        ivBack = findViewById(R.id.btnleft)
        labelAdd1 = findViewById(R.id.labelAdd1)
        labelAdd2 = findViewById(R.id.labelAdd2)
        labelPostalCode = findViewById(R.id.labelPostalCode)
        labelState = findViewById(R.id.labelState)
        labelCity = findViewById(R.id.labelCity)

        btnSubmit!!.setOnClickListener(this)
        ivBack!!.setOnClickListener(this)


        // The adapter holds the single "USA" entry, with the platform's standard spinner item and
        // dropdown layouts.
        val dataAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_item, country)
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun onClick(view: View) {

        when (view.id) {

            R.id.btnSubmit -> {
                // Trimming makes a field that holds only spaces count as empty. For example, "   "
                // becomes "" and fails the TextUtils.isEmpty check.
                var address_1 = edtAddress1!!.text.toString().trim()
                var address_2 = edtAddress2!!.text.toString().trim()
                var address_postalcode = edtPostalCode!!.text.toString().trim()
                var address_state = edtState!!.text.toString().trim()
                var address_city = edtCity!!.text.toString().trim()
                // The checks run in a fixed order: address 1, postal code, state, city. Only the
                // first empty field gets its label shown, and every other label is hidden, so at
                // most one error is visible. Address 2 is never required. For example, with
                // address 1 filled and postal code empty, only the postal-code label appears.
                if (TextUtils.isEmpty(address_1)) {
                    labelAdd1!!.visibility = View.VISIBLE
                    labelAdd2!!.visibility = View.GONE
                    labelPostalCode!!.visibility = View.GONE
                    labelState!!.visibility = View.GONE
                    labelCity!!.visibility = View.GONE
                    labelAdd1!!.setText(resources.getString( R.string.alert_address1))
                } else if (TextUtils.isEmpty(address_postalcode)) {
                    labelPostalCode!!.visibility = View.VISIBLE
                    labelAdd2!!.visibility = View.GONE
                    labelAdd1!!.visibility = View.GONE
                    labelState!!.visibility = View.GONE
                    labelCity!!.visibility = View.GONE
                    // This step checks only emptiness, so a non-empty postal code of any length
                    // passes here. The five-character rule applies only to the automatic lookup.
                    labelPostalCode!!.setText("Invalid USA Postal Code")
                } else if (TextUtils.isEmpty(address_state)) {
                    labelState!!.visibility = View.VISIBLE
                    labelAdd2!!.visibility = View.GONE
                    labelPostalCode!!.visibility = View.GONE
                    labelAdd1!!.visibility = View.GONE
                    labelCity!!.visibility = View.GONE
                    labelState!!.setText(resources.getString( R.string.alert_state))
                } else if (TextUtils.isEmpty(address_city)) {
                    labelCity!!.visibility = View.VISIBLE
                    labelAdd2!!.visibility = View.GONE
                    labelPostalCode!!.visibility = View.GONE
                    labelState!!.visibility = View.GONE
                    labelAdd1!!.visibility = View.GONE
                    labelCity!!.setText(resources.getString( R.string.alert_city))
                } else {
                    // This point is reached only when all four required fields are non-empty.
                    // Without a connection, the user gets an alert and nothing is sent.
                    if (Utils.isNetworkAvailable(activity, true, false)) {

                        set_profile()


                    } else {
                        Utils.showAlert(activity!!,
                                getString(R.string.app_name),
                                getString(R.string.network_alert))

                    }
                }
            }
            // The back icon closes the screen directly, without going through onBackPressed.
            R.id.btnleft -> finish()
        }
    }

    /**
     * Builds the lookup URL from a base, the trimmed postal code and "/degrees". For example, a
     * postal code of "12345" gives base + "12345/degrees". The state and city are then filled from
     * the JSON reply.
     */
    private fun getStateCity() {
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.please_wait))


        // System.getProperty falls back to the literal base URL when the docucam.zip_url property
        // is not set.
        var url: String =
                System.getProperty("docucam.zip_url", "https://www.zipcodeapi.com/rest/YOUR_ZIPCODEAPI_KEY/info.json/") +
                        edtPostalCode!!.text.toString().trim() + "/degrees"

        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
            Log.e("!_@@ getMmbrLst Resp:>", "" + response)
            BaseNewActivity.hideProgressDialog()
            try {
                // getString throws if the "state" or "city" key is missing or the body is not
                // JSON. The exception is only logged, so the fields keep whatever they held
                // before.
                val jobj = JSONObject(response)
                val state = jobj.getString("state")
                val city = jobj.getString("city")
                edtState!!.setText(state)
                edtCity!!.setText(city)
                // State and city now have values, so their error labels and the postal-code label
                // are hidden. The address 1 label is left as it was.
                labelPostalCode!!.visibility = View.GONE
                labelState!!.visibility = View.GONE
                labelCity!!.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error..", ": $e")
            }

        }, Response.ErrorListener { e ->
            Log.e("Errorlist", "" + e)
            // The dialog is hidden on the failure path too, so a failed lookup does not leave it
            // on screen.
            BaseNewActivity.hideProgressDialog()

            Utils.showAlert(activity!!,
                    getString(R.string.app_name),
                    getString(R.string.alert_network))
        }) {
            // Returns an empty map, so this request adds no form parameters.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                Log.e("!_@@ Parms :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        // Sets a 60-second timeout with zero retries, so one failed attempt goes straight to the
        // error listener; with no retries, the 1.0 backoff multiplier has no effect.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        requestQueue.add(stringRequest)
    }

    /**
     * Only onTextChanged does any work; the other two callbacks are empty.
     */
    private val mTextEditorWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            // The lookup fires whenever a change leaves exactly five characters. Typing the fifth
            // digit triggers it, and deleting to four and typing again triggers it again. Pasting
            // six characters at once never reaches five, so no lookup happens.
            if (s.length == 5) {
                Log.e("ProfileActivity", "edtPostalCode == 5")
                if (Utils.isNetworkAvailable(activity, true, false)) {

                    getStateCity()


                } else {
                    Utils.showAlert(activity!!,
                            getString(R.string.app_name),
                            getString(R.string.network_alert))

                }
                // The keyboard is hidden whether the lookup started or the no-network alert was
                // shown.
                val view = currentFocus
                // Hide the keyboard once the postal code is complete.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }


        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Sends the form to Constants.REGISTRATION_PROFILE as POST parameters. The field values are
     * read in getParams, when Volley builds the request body, not at the moment set_profile is
     * called.
     */
    private fun set_profile() {
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.please_wait))

        val stringRequest = object : StringRequest(Request.Method.POST, Constants.REGISTRATION_PROFILE,
                object : Response.Listener<String> {
                    internal var error_msg: String? = null

                    override fun onResponse(response: String) {
                        Log.e("!_@@ set_profile Resp:>", "" + response)
                        BaseNewActivity.hideProgressDialog()
                        try {
                            val jobj = JSONObject(response)
                            // The error flag is compared as the string "false", and any other
                            // value shows the server's message in an alert. A missing key throws,
                            // which is caught below and shown as the network alert.
                            val error = jobj.getString(Constants.ERROR)
                            val error_msg = jobj.getString(Constants.ERROR_MSG)
                            if (error == "false") {
                                Toast.makeText(activity, "" + error_msg, Toast.LENGTH_LONG).show()

                                val intent = Intent(activity, Home_NewActivity::class.java)
                                intent.putExtra(Constants.FROM_SCREEN, "way_to_home")
                                // The setup-done flag is stored before the home screen starts.
                                Preferences.setupprofile = "1"
                                // If Home_NewActivity is already in the task, CLEAR_TOP removes
                                // the activities above it. finish then closes this screen as well.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                finish()

                            } else {
                                Utils.showAlert(activity!!,
                                        getString(R.string.app_name),
                                        error_msg)

                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("error..", ": $e")
                            // A reply that cannot be parsed gets the same alert as a network
                            // failure.
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                        }

                    }
                }, Response.ErrorListener { e ->
            Log.e("Errorlist", "" + e)
            BaseNewActivity.hideProgressDialog()

            Utils.showAlert(activity!!,
                    getString(R.string.app_name),
                    getString(R.string.alert_network))
        }) {


            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Preferences.userid must be set before submitting, because the !! throws on null.
                params[Constants.TXTUSERID] = Preferences.userid!!
                params["address1"] = edtAddress1!!.text.toString().trim()
                params["address2"] = edtAddress2!!.text.toString().trim()
                // The country value is taken from the text shown in tvCountry, not from the
                // country array.
                params["country"] = tvCountry!!.text.toString().trim()
                params["state"] = edtState!!.text.toString().trim()
                params["city"] = edtCity!!.text.toString().trim()
                params["zip"] = edtPostalCode!!.text.toString().trim()
                Log.e("!_@@ Parms :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        // Clearing the cache drops what is on disk from earlier requests.
        requestQueue.cache.clear()
        // Uses the same single-attempt, 60-second policy as the postal-code lookup.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        requestQueue.add(stringRequest)
    }

    /**
     * No spinner selection changes any state here.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {}

    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {
        private val TAG = "SetProfileActivity"
    }
}
