/*
 * Shows a sign-up form, loads country codes from the server into a spinner, checks the typed
 * fields one rule at a time, and on success opens TermsAndCondition_NewActivity with every value
 * as an extra. onCreate inflates the layout, stores itself in activity, and calls findview to bind
 * views and listeners. Only then does it call getCountry_Codes, and only when the network is up.
 * getCountry_Codes fills cclist and ccbeanlist in the same loop, the spinner listener reads cc_id
 * back from ccbeanlist by position, and onClick sends cc_id on. The views and activity are read
 * with !!, so findview and the assignment in onCreate must come before any other method runs.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.CountryCode_NewBean

import org.json.JSONObject

class SignUp_NewActivity : BaseNewActivity(), View.OnClickListener {

    /**
     * Set to this in onCreate and used as the Context for the dialog, the alert, the adapter and
     * the intent.
     */
    private var activity: Activity? = null
    /**
     * Each view below is null until findview binds it.
     */
    private var edtFirstName: EditText? = null
    private var edtLastName: EditText? = null
    private var edtEmail: EditText? = null
    private var edtPassword: EditText? = null
    private var edtCompanyName: EditText? = null
    private var edtConfirmPassword: EditText? = null
    private var edtPhone: EditText? = null

    private var btnSignUp: Button? = null
    private var ivClose: ImageView? = null

    /**
     * Each validation branch shows exactly one of these labels and hides the other four.
     * First-name and last-name errors share labelFirstname.
     */
    private var labelFirstname: TextView? = null
    private var labelEmail: TextView? = null
    private var labelPassword: TextView? = null
    private var labelCPassword: TextView? = null
    private var labelPhone: TextView? = null

    private var spCountryCode: Spinner? = null
    /**
     * Reassigned to a new bean for each array entry in getCountry_Codes, so after parsing it holds
     * the last entry.
     */
    private var codeBean: CountryCode_NewBean? = null
    private val TAG = "SignUp_NewActivity"
    /**
     * Id of the selected country code, sent as the "cc_id" extra. It stays null until the spinner
     * reports a selection, and the extra then carries null.
     */
    private var cc_id: String? = null
    /**
     * Index i here matches index i in ccbeanlist, because both are appended in the same loop; the
     * spinner position relies on that pairing.
     */
    val cclist: ArrayList<String> =  ArrayList()
    private val ccbeanlist: ArrayList<CountryCode_NewBean> =  ArrayList()

    /**
     * Must run after setContentView, as onCreate does, because findViewById searches the inflated
     * layout.
     */
    fun  findview(){

        edtFirstName=findViewById(R.id.edtFirstName)
        edtLastName=findViewById(R.id.edtLastName)
        edtEmail=findViewById(R.id.edtEmail)
        edtPassword=findViewById(R.id.edtPassword)
        edtCompanyName=findViewById(R.id.edtCompanyName)
        edtConfirmPassword=findViewById(R.id.edtConfirmPassword)
        edtPhone=findViewById(R.id.edtPhone)

        btnSignUp = findViewById(R.id.btnSignUp)
        ivClose = findViewById(R.id.ivClose)

        labelFirstname = findViewById(R.id.labelFirstname)
        labelEmail = findViewById(R.id.labelEmail)
        labelPassword = findViewById(R.id.labelPassword)
        labelCPassword = findViewById(R.id.labelCPassword)
        labelPhone = findViewById(R.id.labelPhone)

        spCountryCode = findViewById(R.id.spCountryCode)

        btnSignUp!!.setOnClickListener(this)
        ivClose!!.setOnClickListener(this)

        spCountryCode!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("LongLogTag")
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.e(TAG,"::>>>position: $position<<>>"+spCountryCode!!.selectedItem.toString())
                // The loop stops at the matching index, so a position beyond ccbeanlist leaves
                // cc_id unchanged.
                for (i in ccbeanlist.indices) {
                    // The spinner shows only code strings, so the id is taken from the entry at
                    // the selected position (cclist and ccbeanlist are in step); two countries
                    // sharing a code keep their own ids.
                    if (i == position) {
                        cc_id = ccbeanlist.get(i).id
                        Log.e(TAG, "country code" + cc_id)
                        break
                    }
                }
            }
            // Leaves cc_id at its last value.
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

    }

    /**
     * Shows a progress dialog and POSTs to Constants.COUNTRY_CODE. Both the success and error
     * listeners hide the dialog, and a parsed reply ends with the spinner adapter set.
     */
    fun getCountry_Codes() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Constants.COUNTRY_CODE,
            object : Response.Listener<String> {
                var error_msg: String? = null
                @SuppressLint("LongLogTag")
                override fun onResponse(response: String) {
                    Log.e(TAG, "!_@@ getCountry_Codes Resp:>$response")
                    // Hidden before parsing, so the dialog closes even when the JSON below throws.
                    hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        // Example: {"error":false,"data":[{"id":"5","country_code":"X"}]} adds "X"
                        // to cclist and a bean with id "5" to ccbeanlist. When "error" is true, no
                        // entries are added.
                        if (!jsonObject.getBoolean("error")) {
                            val jarray = jsonObject.getJSONArray("data")
                            for (i in 0 until jarray.length()) {
                                // A new bean per entry keeps each list element a distinct object
                                // with its own id.
                                codeBean =  CountryCode_NewBean()
                                val jobject = jarray.getJSONObject(i)
                                val cId = jobject.getString("id")
                                val country_code = jobject.getString("country_code")
                                codeBean!!.id = cId
                                codeBean!!.country_code = country_code
                                cclist.add(country_code)
                                ccbeanlist.add(codeBean!!)
                            }
                        }
                        // This runs even when "error" was true, giving an empty spinner. A missing
                        // key or malformed JSON throws before this line, so no adapter is set.
                        spCountryCode!!.setAdapter(ArrayAdapter<String?>(activity!!, R.layout.spinner_item, cclist))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // On a network or HTTP failure, the lists stay empty, no adapter is set, and
                    // cc_id stays null.
                    Log.e("Errorlist", "$error")
                    hideProgressDialog()
                    Utils.showAlert(
                        activity!!,
                        getString(R.string.app_name),
                        getString(R.string.alert_network)
                    )

                }
            }
        ) {
            // The map is empty, so the POST carries no body fields.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        // The queue comes from DocucamApplication, so this request runs on the app-wide queue.
        val queue = DocucamApplication.getRequestQueue()
        // 60000 ms timeout, 0 retries, backoff multiplier 1.0. With no retries the request is
        // tried once, and the multiplier never applies.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(60000, 0, 1.0f))
        queue.add(stringRequest)
    }

    /**
     * Dispatches by view id: the sign-up button runs validation, and the close icon finishes the
     * activity.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSignUp -> {
                // trim { it <= ' ' } strips leading and trailing characters with codes up to the
                // space, control characters included. The phone field uses trim(), which strips
                // whitespace as Char.isWhitespace defines it.
                val firstname: String = edtFirstName!!.text.toString().trim { it <= ' ' }
                val lastname: String = edtLastName!!.text.toString().trim { it <= ' ' }
                val email: String = edtEmail!!.text.toString().trim { it <= ' '}
                val password: String = edtPassword!!.text.toString().trim { it <= ' '}
                val conPassword: String = edtConfirmPassword!!.text.toString().trim { it <= ' '}
                val phone: String = edtPhone!!.text.toString().trim()
                // Checks run in a fixed order and stop at the first failure: first name, last
                // name, email empty, email format, phone empty, phone length, password empty,
                // length, character classes, confirmation empty, match. Example: an empty email
                // plus a short password shows only the email label.
                if (TextUtils.isEmpty(firstname)) {
                    labelFirstname!!.visibility = View.VISIBLE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelFirstname!!.text = getString(R.string.alert_first_name)

                } else if (TextUtils.isEmpty(lastname)) {
                    labelFirstname!!.visibility = View.VISIBLE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE

                    labelFirstname!!.text = getString(R.string.alert_last_name)

                } else if (TextUtils.isEmpty(email)) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelEmail!!.text = getString(R.string.alert_email)

                } else if (!Utils.isValidEmail(email)) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelEmail!!.text = getString(R.string.alert_valid_email)

                }else if (TextUtils.isEmpty(phone)) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.VISIBLE
                    labelPhone!!.text = getString(R.string.alert_phone_number)

                } else  if (phone.length < 10) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.VISIBLE
                    labelPhone!!.text = getString(R.string.alert_phone_length)

                } else if (TextUtils.isEmpty(password)) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.VISIBLE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelPassword!!.text = getString(R.string.alert_password)

                } else if (password.length < 8) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.VISIBLE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelPassword!!.text = getString(R.string.alert_password_length)

                } else if (!(password.matches(".*[a-z].*".toRegex()) && password.matches(".*[A-Z].*".toRegex()) && password.matches(".*[0-9].*".toRegex()))) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.VISIBLE
                    labelCPassword!!.visibility = View.GONE
                    labelPhone!!.visibility=View.GONE
                    labelPassword!!.text = getString(R.string.alert_password_valid)

                } else if (TextUtils.isEmpty(conPassword)) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.VISIBLE
                    labelPhone!!.visibility=View.GONE
                    labelCPassword!!.text = getString(R.string.alert_confirm_pass)

                } else if (password != conPassword) {
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.VISIBLE
                    labelPhone!!.visibility=View.GONE
                    labelCPassword!!.text = getString(R.string.alert_pass_not_match)

                } else {
                    // All labels are hidden before leaving, so none is still showing when the user
                    // returns to this screen.
                    labelFirstname!!.visibility = View.GONE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                    labelPhone!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    val intent = Intent(activity, TermsAndCondition_NewActivity::class.java)
                    intent.putExtra("termAndCondition", "signUp")
                    intent.putExtra("cc_id", cc_id)
                    intent.putExtra("firstName", firstname)
                    intent.putExtra("lastName", lastname)
                    intent.putExtra("email", email)
                    intent.putExtra("password", password)
                    // Company name is neither validated nor trimmed, so an empty value is passed
                    // on as is.
                    intent.putExtra("company_name", edtCompanyName!!.text.toString())
                    intent.putExtra("phone", phone)
                    startActivity(intent)
                }
            }
            R.id.ivClose -> {
                finish()
            }
        }
    }


    /**
     * The order matters: setContentView, then activity, then findview, and only then the request
     * that uses the spinner and dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        activity = this
        findview()
        if (Utils.isNetworkAvailable(activity, true, false)) {
            getCountry_Codes()
        } else {
            // Without a network no request is made, so the spinner has no adapter and cc_id stays
            // null.
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
        }
    }
}
