/*
 * Lets the user change their password: it collects the old, new and confirmation passwords, checks
 * them on the device, then posts them to the change-password endpoint through Volley. onCreate
 * inflates the layout, stores this screen in the companion's activity field and calls findView,
 * which routes the back icon and the change button to onClick. onClick runs a chain of checks that
 * leaves at most one error label visible, and calls changePassword only when every check passes
 * and the network check succeeds. The response listener may replace the stored auth token. On
 * success it clears the saved user id, email and remember-me, then opens the sign-in screen.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import org.json.JSONObject

class ChangePassword_NewActivity : AppCompatActivity(), View.OnClickListener {

    private var edtConfirmPassword: EditText? = null
    private var edtNewPassword: EditText? = null
    private var edtOldPassword: EditText? = null
    private var btnChange: Button? = null
    private var labelPassword: TextView? = null
    private var labelNewPassword: TextView? = null
    private var labelCPassword: TextView? = null
    private var ivBack: ImageView? = null

    companion object {
        /**
         * Set in onCreate and read by the network check, alerts, toast and intents, including
         * inside the Volley callbacks; each of those uses it with !! and throws if onCreate has
         * not run yet.
         */
        private var activity: Activity? = null
        private var TAG = "ChangePassword"
    }
    /**
     * Must run after setContentView, because findViewById searches the inflated layout; without it
     * every field stays null and the !! calls below throw.
     */
    fun findView() {
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword)
        edtNewPassword = findViewById(R.id.edtNewPassword)
        edtOldPassword = findViewById(R.id.edtOldPassword)
        btnChange = findViewById(R.id.btnChange)
        labelCPassword = findViewById(R.id.labelCPassword)
        labelNewPassword = findViewById(R.id.labelNewPassword)
        labelPassword = findViewById(R.id.labelPassword)
        ivBack = findViewById(R.id.ivBack)

        ivBack!!.setOnClickListener(this)
        btnChange!!.setOnClickListener(this)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnChange -> {

                // The predicate strips leading and trailing characters at or below the space
                // character, so spaces and control characters go. getParams applies the same trim,
                // so the values sent match the values checked here.
                val oldPassword = edtOldPassword!!.text.toString().trim { it <= ' ' }
                val newPassword = edtNewPassword!!.text.toString().trim { it <= ' ' }
                val confirmpassword = edtConfirmPassword!!.text.toString().trim { it <= ' ' }

                // Checks run in this order: old password non-empty, old at least 8 characters, new
                // non-empty, new at least 8, new has a lowercase letter, an uppercase letter and a
                // digit, confirmation non-empty, confirmation equals new. The first failure shows
                // one label. Example: old "abc12345" passes its length check, new "password1"
                // lacks an uppercase letter, so only the new-password label shows
                // alert_password_valid.
                if (!TextUtils.isEmpty(oldPassword)) {
                    if (oldPassword.length < 8) {
                        labelPassword!!.visibility = View.VISIBLE
                        labelNewPassword!!.visibility = View.GONE
                        labelCPassword!!.visibility = View.GONE
                        labelPassword!!.setText(R.string.alert_password_length)
                    } else if (!TextUtils.isEmpty(newPassword)) {
                        if (newPassword.length >= 8) {
                            // matches() must match the whole string, so each pattern wraps its
                            // class in .*. Each pattern requires one ASCII character of its class.
                            // "Abcdefg1" passes all three; "abcdefg1" fails the uppercase test.
                            if (newPassword.matches(".*[a-z].*".toRegex()) && newPassword.matches(".*[A-Z].*".toRegex()) && newPassword.matches(".*[0-9].*".toRegex())) {
                                if (!TextUtils.isEmpty(confirmpassword)) {
                                    if (newPassword == confirmpassword) {
                                        if (Utils.isNetworkAvailable(activity, true, false)) {
                                            changePassword()
                                        } else {
                                            Utils.showAlert(
                                                activity!!, getString(R.string.app_name),
                                                getString(R.string.network_alert)
                                            )
                                        }
                                        // All labels are hidden whether the request was sent or
                                        // only the network alert was shown.
                                        labelPassword!!.visibility = View.GONE
                                        labelNewPassword!!.visibility = View.GONE
                                        labelCPassword!!.visibility = View.GONE

                                    } else {
                                        labelPassword!!.visibility = View.GONE
                                        labelNewPassword!!.visibility = View.GONE
                                        labelCPassword!!.visibility = View.VISIBLE
                                        labelCPassword!!.setText(R.string.alert_pass_not_match)
                                    }
                                } else {
                                    labelPassword!!.visibility = View.GONE
                                    labelNewPassword!!.visibility = View.GONE
                                    labelCPassword!!.visibility = View.VISIBLE
                                    labelCPassword!!.setText(R.string.alert_confirm_pass)
                                }
                            } else {
                                labelPassword!!.visibility = View.GONE
                                labelNewPassword!!.visibility = View.VISIBLE
                                labelCPassword!!.visibility = View.GONE
                                labelNewPassword!!.setText(R.string.alert_password_valid)
                            }
                        } else {
                            labelPassword!!.visibility = View.GONE
                            labelNewPassword!!.visibility = View.VISIBLE
                            labelCPassword!!.visibility = View.GONE
                            labelNewPassword!!.setText(R.string.alert_password_length)
                        }
                    } else {
                        labelPassword!!.visibility = View.GONE
                        labelNewPassword!!.visibility = View.VISIBLE
                        labelCPassword!!.visibility = View.GONE
                        labelNewPassword!!.setText(R.string.alert_password)
                    }
                } else {
                    labelPassword!!.visibility = View.VISIBLE
                    labelNewPassword!!.visibility = View.GONE
                    labelCPassword!!.visibility = View.GONE
                    labelPassword!!.setText(R.string.alert_password)
                }
            }
            R.id.ivBack-> {

                finish()
            }
        }
    }

    private fun changePassword() {
        // The progress dialog opens before the request is queued; both listeners hide it.
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST,
            Constants.CHANGE_PASSWORD, object : Response.Listener<String> {
                internal var error_msg: String? = null

                @SuppressLint("LongLogTag")

                override fun onResponse(response: String) {
                    Log.e("!_@@ changePassword Resp:>", "" + response)
                    BaseNewActivity.hideProgressDialog()


                    try {
                        val json = JSONObject(response)
                        // getString throws if the "error" or message key is missing. The catch
                        // below only logs it, so the user sees no alert and the stored token stays
                        // unchanged. For a JSON boolean, org.json turns the value into the text
                        // "false" or "true".
                        val error = json.getString("error")
                        val errorMsg = json.getString(Constants.ERROR_MSG)
                        // Only this if/else-if chain is exclusive. The error check below runs in
                        // every case, so a token-missing reply whose error is not "false" shows
                        // the session alert and then an alert with errorMsg.
                        if (errorMsg.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name), Constants.SESSION
                            )
                        }
                        else if(errorMsg.contains(Constants.REQUEST_PARAM_MISSING)){
                            Utils.showAlert(
                                activity!!, getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )
                        }
                        else {
                            // The stored token is replaced only when the message matches neither
                            // token-missing nor param-missing. A reply without the AUTHTOKEN key
                            // (such as a refusal) keeps the stored token and goes on to the check
                            // below.
                            Preferences.authtoken = json.optString(Constants.AUTHTOKEN, Preferences.authtoken)

                        }
                        // Success is judged only by this flag, not by the message text.
                        if (error == "false") {
                            ApplicationHelper.showToast(activity!!, "Your password has been changed successfully")
                            val intent = Intent(activity, SignInNewActivity::class.java)
                            // CLEAR_TOP removes any activities above an existing sign-in screen in
                            // the task. The user fields are nulled before the start so the sign-in
                            // screen does not get the old login details.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            Preferences.userid = null
                            Preferences.useremail = null
                            Preferences.rememberMe = null
                            startActivity(intent)
                            finish()
                        } else {
                                Utils.showAlert(
                                    activity!!, getString(R.string.app_name),
                                    errorMsg
                                )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": $e")
                    }
                } }, object : Response.ErrorListener {
            // Volley calls this for a timeout, a connection failure or an HTTP error status, and
            // only a generic network alert is shown.
            override fun onErrorResponse(error: VolleyError) {
                Log.e("Errorlist", error.toString())
                BaseNewActivity.hideProgressDialog()
                Utils.showAlert(
                    activity!!, getString(R.string.app_name),
                    getString(R.string.alert_network)
                )
            }
        }) {
            // Volley calls this when it sends the request. A null authkey or authtoken in
            // Preferences throws here through !!. Only the header names are logged.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers[Constants.AUTHKEY] =
                    Preferences.authkey!!
                headers[Constants.AUTHTOKEN] =
                    Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :${headers.keys}")
                return headers
            }

            // Builds the form body from the stored email and from the three fields, read again at
            // send time with the same trim as onClick. Only the parameter names are logged.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params[Constants.TXTEMAIL] =
                    Preferences.useremail!!
                params[Constants.TXTPASSWORD] =
                    edtOldPassword!!.text.toString().trim { it <= ' ' }
                params[Constants.TXTNEWPASSWORD] =
                    edtNewPassword!!.text.toString().trim { it <= ' ' }
                params[Constants.TXTCPASSWORD] =
                    edtConfirmPassword!!.text.toString().trim { it <= ' ' }
                Log.e("!_@@ Parms :", "" + params.keys)
                return params
            }
        }
        val requestQueue = DocucamApplication.getRequestQueue()
        // A 60000 ms timeout with 0 retries means one attempt; the 1.0 backoff multiplier has no
        // effect without retries.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                60000,
                0,
                1.0f
            )
        requestQueue.add(stringRequest)
    }
    /**
     * Shows msg in a dialog titled with the app name, with one OK button that just closes it.
     */
    private fun showDialog(msg: String?) {
        val builder = AlertDialog.Builder(
            activity
        )
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        val ok = getString(android.R.string.ok)
        builder.setPositiveButton(ok) { dialog, which -> dialog.dismiss() }
        builder.create().show()
    }
    /**
     * setContentView must come before findView, and the activity field is set before any click can
     * call the code that reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        activity = this
        findView()
    }
}
