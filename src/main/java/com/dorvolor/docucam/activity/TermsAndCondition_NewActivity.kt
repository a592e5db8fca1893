/*
 * Shows terms or privacy text fetched from the server and, when opened from sign-up, finishes
 * registration once the user agrees. onCreate reads the "termAndCondition" extra, which sets the
 * mode: it decides whether the agree controls are shown, whether sign-up fields are copied from
 * the intent, and which id retriveTermsCondition posts. The checkbox keeps flagAgree current, and
 * the agree button only calls register while that flag is 1 and the network is up. A successful
 * registration leads to the sign-in screen and a rejected one back to sign-up, both through a
 * dialog whose OK button also finishes this activity.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils

import org.json.JSONObject

class TermsAndCondition_NewActivity : BaseNewActivity(), View.OnClickListener {


    companion object {
        /**
         * Used as the log tag for the company_name entry logged in onCreate.
         */
        private var TAG = "TermsAndConditionActivity"
    }

    /**
     * This instance, set in onCreate. Every activity!! here depends on onCreate having run first.
     */
    private var activity: Activity? = null
    private var ivBack: ImageView? = null
    private var tvWebView: TextView? = null
    /**
     * Mode from the intent extra: "paymentActivity", "signUp" or "profileActivity"; any other
     * value or null leaves the agree controls visible and sends id "2".
     */
    private var termAndCondition: String? = null
    /**
     * 1 while chkAgree is checked and 0 otherwise; the agree button reads it before registering.
     */
    private var flagAgree: Int = 0

    private var chkAgree: CheckBox? = null
    private var btnAgree: Button? = null
    /**
     * These sign-up fields are set only in the signUp branch of onCreate, and register()
     * dereferences them with !!; in the other modes the agree button is hidden, so register cannot
     * be reached.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var cc_id: String? = null
    private var email: String? = null
    private var password: String? = null
    private var phone: String? = null
    private var company_name: String? = null
    private var tvTitle: TextView? = null
    private var wvPolicy: WebView? = null


    /**
     * Posts the sign-up fields to the registration endpoint once and answers with a dialog,
     * routing to sign-in on success or back to sign-up otherwise.
     */
    private fun register() {

        val strProgressDialog = getString(R.string.please_wait)
        ShowProgressDialog(activity!!, strProgressDialog)

        val stringRequest = object : StringRequest(Request.Method.POST, Constants.REGISTRATION_PROFILE,
                Response.Listener { response ->
                    Log.e("!_@@ SignUp Resp:>", "" + response)
                    hideProgressDialog()
                    try {

                        val jsonObject = JSONObject(response)
                        var error = jsonObject.getString(Constants.ERROR)
                        val messageFinal = jsonObject.getString(Constants.ERROR_MSG)
                        // The error flag is compared as text here, so only a value whose string
                        // form is exactly "false" counts as success.
                        if (error == "false") {

                            showDialog(messageFinal)

                        } else {

                            val builder = AlertDialog.Builder(activity!!)
                            builder.setTitle(getString(R.string.app_name))
                            builder.setMessage(messageFinal)
                            val ok = getString(android.R.string.ok)
                            builder.setPositiveButton(ok, DialogInterface.OnClickListener { di, i ->


                                val intent = Intent(activity, SignUp_NewActivity::class.java)
                                // With CLEAR_TOP, an existing SignUp_NewActivity in the task is
                                // brought forward and the activities above it are removed;
                                // finish() then ends this screen as well.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                finish()


                            })
                            builder.create().show()

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("Errorlist", error.toString())
                    hideProgressDialog()
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                }) {
            override fun getParams(): MutableMap<String, String> {

                val param = HashMap<String, String>()
                // User id and the TXTCOMPANYNAME entry are sent empty. If that constant holds the
                // same key as the "txtcompanyname" literal below, HashMap keeps only the later
                // value, company_name.
                param.put(Constants.TXTUSERID, "")
                param.put(Constants.TXTFNAME, firstName!!)
                param.put(Constants.TXTPHONE, phone!!)
                param.put(Constants.TXTLNAME, lastName!!)
                param.put(Constants.TXTEMAIL, email!!)
                param.put(Constants.TXTPASSWORD, password!!)
                param.put(Constants.TXTCOMPANYNAME, "")
                param.put("country_code", cc_id!!)
                param.put("txtprofilephoto", "")
                param.put("txtcompanyname", company_name!!)

                // the password is left out of the log
                Log.e("!_@@ Parms :", "" + param.filterKeys { it != Constants.TXTPASSWORD })



                return param
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        // 60000 ms timeout with 0 retries, so each request is attempted once and the backoff
        // multiplier never applies.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }


    /**
     * Fetches the terms or policy HTML for the current mode and shows it in the text view.
     */
    private fun retriveTermsCondition() {

        val strProgressDialog = getString(R.string.please_wait)
        ShowProgressDialog(activity!!, strProgressDialog)
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.TERMS_CONDITION,
                Response.Listener { response ->
                    Log.e("!_@@TermsCondition Resp:>", "" + response)
                    hideProgressDialog()

                    var error_msg: String? = null
                    try {

                        val jsonObject = JSONObject(response)
                        // getBoolean throws if the error key is missing or not a boolean, which
                        // skips straight to the catch, where the failure is only logged and no
                        // alert is shown.
                        val error = jsonObject.getBoolean(Constants.ERROR)
                        error_msg = jsonObject.getString(Constants.ERROR_MSG)

                        // Neither alert branch returns, so parsing still goes on to read "data"
                        // after showing the alert.
                        if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {

                            Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)

                        } else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))


                        }

                        // "data" is read as an HTML string; if it is absent, getString throws and
                        // the text view keeps its previous state and visibility.
                        val responseArray = jsonObject.getString("data")

                        tvWebView!!.visibility = View.VISIBLE

                        // fromHtml turns the markup into styled text for the TextView, so the
                        // server's tags are rendered rather than shown as raw text.
                        val toHTML = Html.fromHtml(responseArray)
                        tvWebView!!.text = toHTML

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("Errorlist", error.toString())
                    hideProgressDialog()
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                }) {
            override fun getParams(): MutableMap<String, String> {

                val param = HashMap<String, String>()
                // Example: mode "profileActivity" sends id "1"; "signUp", "paymentActivity" or a
                // missing extra sends "2".
                param.put("id", if (termAndCondition == "profileActivity") "1" else "2")
                Log.e("!_@@ Parms :", "" + param)

                return param
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }


    /**
     * Success dialog after registration; OK opens SignInNewActivity with CLEAR_TOP and finishes
     * this screen.
     */
    private fun showDialog(messageFinal: String?) {
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(messageFinal)
        val ok = getString(android.R.string.ok)
        builder.setPositiveButton(ok, DialogInterface.OnClickListener { di, i ->

            val intent = Intent(activity, SignInNewActivity::class.java)
            intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        })
        builder.create().show()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {

                finish()
            }
            R.id.btnAgree -> {
                // Registration needs the checkbox to be ticked first; otherwise the agree-terms
                // alert is shown and no request is made.
                if (flagAgree == 1) {
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        register()
                    } else {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                    }
                } else {
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_agree_terms))
                }

            }


        }
    }

    /**
     * Must run after setContentView, since findViewById searches the layout set there; it also
     * attaches every click and check listener this screen uses.
     */
    fun findView() {
        ivBack = findViewById(R.id.ivBack)
        tvWebView = findViewById(R.id.webview)
        tvTitle = findViewById(R.id.tvTitle)
        wvPolicy = findViewById(R.id.wvPolicy)
        chkAgree = findViewById(R.id.chkAgree)
        btnAgree = findViewById(R.id.btnAgree)


        // Keeps flagAgree in step with the checkbox so onClick can read the agreement without
        // querying the view.
        chkAgree!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                if (isChecked) {
                    flagAgree = 1
                } else {
                    flagAgree = 0
                }
            }

        })


        ivBack!!.setOnClickListener(this)
        btnAgree!!.setOnClickListener(this)


    }


    /**
     * The class TAG is 25 characters, longer than the 23-character tag limit that the LongLogTag
     * lint check enforces.
     */
    @SuppressLint("LongLogTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        // Must be set before findView and before any request, because the callbacks and dialogs
        // use activity!!.
        activity = this@TermsAndCondition_NewActivity
        findView()

        // A missing extra gives null, so none of the branches below match.
        termAndCondition = intent.getStringExtra("termAndCondition")
        if (termAndCondition == "paymentActivity") {

            // Payment and profile modes only display text, so agreeing is not offered there.
            chkAgree!!.visibility = View.GONE
            btnAgree!!.visibility = View.GONE

        } else if (termAndCondition == "signUp") {

            firstName = intent.getStringExtra("firstName")
            lastName = intent.getStringExtra("lastName")
            cc_id = intent.getStringExtra("cc_id")
            email = intent.getStringExtra("email")
            password = intent.getStringExtra("password")
            phone = intent.getStringExtra("phone")
            company_name = intent.getStringExtra("company_name")

            // The signUp caller must supply company_name; if that extra is missing, this !! throws
            // before any request is sent.
            Log.e(TAG, "company_name" + company_name!!)

        } else if (termAndCondition == "profileActivity") {

            chkAgree!!.visibility = View.GONE
            btnAgree!!.visibility = View.GONE
            tvTitle!!.text = "Privacy Policy"
        }

        // The text is fetched in every mode, after the visibility and fields above are set.
        if (Utils.isNetworkAvailable(activity, true, false)) {

            retriveTermsCondition()
        } else {

            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
        }

    }
}
