/*
 * Runs a sign-in screen: it checks the typed email and password, posts them with Volley to the
 * sign-in endpoint, saves the returned tokens and user data in Preferences, and then opens either
 * the home screen or profile setup. The sign-in button and the password field's Done or Enter
 * action run the same check chain. That chain shows at most one inline error label and calls
 * login() only when every check passes and a network is available. A forgot-password link opens a
 * dialog whose submit button checks its own email field and calls forgotPassword(). Both requests
 * read authkey and authtoken from Preferences as headers and write refreshed tokens back, so
 * Preferences is state shared across calls and app runs.
 */
package com.dorvolor.docucam.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import org.json.JSONObject

class SignInNewActivity : BaseNewActivity(), View.OnClickListener {
    private var edtEmail: EditText? = null
    private var edtPassword: EditText? = null
    private var tvSignUp: TextView? = null
    private var tvForgot: TextView? = null
    private var btnSignIn: Button? = null
    private var email: String? = null
    private var password: String? = null
    private var chkRememberMe: CheckBox? = null
    private var labelEmail: TextView? = null
    private var labelPassword: TextView?= null
    /**
     * Mirrors the Remember Me checkbox; login() reads it after a successful reply to decide
     * whether Preferences.rememberMe stays set.
     */
    private var isRemember: Boolean = false
    /**
     * Replaced by a new Dialog on each tap of the forgot link; forgotPassword() dismisses
     * whichever dialog is stored here when the reply reports success.
     */
    private var pDialog: Dialog? = null
    private var btnSubmit: Button? = null
    private var edtEnterEmail: EditText? = null
    private var labelEnterEmail: TextView? = null
    private var ivClose: ImageView? = null
    private var activity: Activity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // Set first, because the listeners and request callbacks use it as their context.
        activity = this
        findView()
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against the
     * activity_sign_in layout.
     */
    fun findView() {
        edtEmail = findViewById(R.id.edtEmail)
        edtPassword = findViewById(R.id.edtPassword)
        tvSignUp = findViewById(R.id.tvSignUp)
        tvForgot = findViewById(R.id.tvForgot)
        btnSignIn = findViewById(R.id.btnSignIn)
        chkRememberMe = findViewById(R.id.chkRememberMe)
        // Writes Preferences.rememberMe as soon as the box changes, before any sign-in happens;
        // login() writes it again from isRemember once the server accepts the credentials.
        chkRememberMe!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                isRemember = true
                Preferences.rememberMe = "1"
            } else {
                isRemember = false
                Preferences.rememberMe = null
            }
        }
        labelEmail = findViewById(R.id.labelEmail)
        labelPassword = findViewById(R.id.labelPassword)

        btnSignIn!!.setOnClickListener(this)
        tvSignUp!!.setOnClickListener(this)
        tvForgot!!.setOnClickListener(this)
        // The same check chain as the sign-in button, started from the keyboard. The fields are
        // read again on each action, so edits made since the last attempt are used.
        edtPassword!!.setOnEditorActionListener { view, actionId, event ->
            email = edtEmail!!.text.toString().trim { it <= ' ' }
            password = edtPassword!!.text.toString().trim { it <= ' ' }

            // Kotlin binds the braceless if/else chain below as this if's body, so other editor
            // actions only refresh email and password and show nothing.
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                || actionId == EditorInfo.IME_ACTION_DONE
            )
                // Checks run in order and the first failure wins: empty email, bad email format,
                // empty password, then short password. Each failure shows one label and hides the
                // other.
                if (TextUtils.isEmpty(email)) {
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelEmail!!.setText(R.string.alert_email)
                } else if (!Utils.isValidEmail(email!!)) {
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelEmail!!.setText(R.string.alert_valid_email)
                } else if (TextUtils.isEmpty(password)) {
                    labelPassword!!.visibility = View.VISIBLE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.setText(R.string.alert_password)
                } else if (password!!.length < 6) {
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.VISIBLE
                    labelPassword!!.setText(R.string.alert_password_length)
                } else {
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        login()
                    } else {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                    }
                    // Both labels are hidden after a passing check, whether or not login() was
                    // sent.
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                }
            // Returning false leaves the action unconsumed, so the default IME handling for the
            // action still runs.
            false
        }

    }

    /**
     * Does not call super; it starts the launcher's home intent instead, so Back sends the user to
     * the home screen and leaves this activity in place.
     */
    public override fun onBackPressed() {
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_HOME)
        // FLAG_ACTIVITY_NEW_TASK makes the home screen start in its own task rather than on top of
        // this app's stack.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSignIn -> {
                email = edtEmail!!.text.toString().trim { it <= ' ' }
                password = edtPassword!!.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(email)) {
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelEmail!!.setText(R.string.alert_email)
                } else if (!Utils.isValidEmail(email!!)) {
                    labelEmail!!.visibility = View.VISIBLE
                    labelPassword!!.visibility = View.GONE
                    labelEmail!!.setText(R.string.alert_valid_email)
                } else if (TextUtils.isEmpty(password)) {
                    labelPassword!!.visibility = View.VISIBLE
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.setText(R.string.alert_password)
                } else if (password!!.length < 6) {
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.VISIBLE
                    labelPassword!!.setText(R.string.alert_password_length)
                }
                else {
                    // Utils.isNetworkAvailable is called with the activity and two flags; when it
                    // returns false, only the network alert is shown and no request is queued.
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        login()
                    } else {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                    }
                    labelEmail!!.visibility = View.GONE
                    labelPassword!!.visibility = View.GONE
                }
            }

            R.id.tvForgot -> {
                val width = resources.displayMetrics.widthPixels
                // A new dialog and new view references are made on every tap, so the listeners
                // below always point at the dialog currently shown.
                pDialog = Dialog(activity!!)
                // Keeps the keyboard hidden when the dialog opens, until the user taps the email
                // field.
                pDialog!!.window!!.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                pDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The transparent window background lets the dialog layout's own background define
                // the visible shape.
                pDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pDialog!!.setContentView(R.layout.dialog_forgot_password)
                pDialog!!.show()

                // The lookups follow setContentView, so they resolve against
                // dialog_forgot_password; the references are kept in fields because the submit
                // listener and forgotPassword() use them later.
                btnSubmit = pDialog!!.findViewById(R.id.btnSubmit)
                ivClose = pDialog!!.findViewById(R.id.ivClose)
                edtEnterEmail = pDialog!!.findViewById(R.id.edtEnterEmail)

                labelEnterEmail = pDialog!!.findViewById(R.id.labelEnterEmail)

                ivClose!!.setOnClickListener(View.OnClickListener {
                    pDialog!!.dismiss()
                })


                btnSubmit!!.setOnClickListener(View.OnClickListener {

                    // The field is read when submit is tapped, not when the dialog opens. Empty
                    // after trimming shows the "enter email" label.
                    if (Utils.isEmpty(edtEnterEmail!!.text.toString().trim { it <= ' ' })) {
                        labelEnterEmail!!.setText(R.string.alert_email)
                        labelEnterEmail!!.visibility = View.VISIBLE
                    }
                    else if (edtEnterEmail!!.length() > 0 && !Utils.isValidEmail(edtEnterEmail!!.getText().toString().trim { it <= ' ' })) {
                        labelEnterEmail!!.setText(R.string.alert_valid_email)
                        labelEnterEmail!!.visibility = View.VISIBLE

                    }

                    else {
                        // The error label is hidden only when a request is actually sent; with no
                        // network it stays as it was and an alert appears.
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            labelEnterEmail!!.visibility = View.GONE
                            forgotPassword()
                        } else {
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                        }
                    }
                })

            }

            R.id.tvSignUp -> {
                val i = Intent(activity, SignUp_NewActivity::class.java)
                startActivity(i)
            }
        }
    }

    private fun login() {
        // Shows a shared progress dialog; each outcome of the request below (success body, parse
        // failure or Volley error) hides it through hideProgressDialog.
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.SIGN_IN,
            Response.Listener { response ->
                Log.e("!_@@ Signin Resp:>", "" + response?.length)
                BaseNewActivity.hideProgressDialog()

                try {
                    val jsonObject = JSONObject(response)

                    // With org.json, getString returns "false" for a JSON boolean false as well as
                    // for the string, so either form passes the check below. A missing key throws
                    // and lands in the catch.
                    val error = jsonObject.getString(Constants.ERROR)

                    val error_message = jsonObject.getString(Constants.ERROR_MSG)

                    // These message checks run before the error flag is read. If neither matches,
                    // authtoken and authkey are stored; a reply without them (such as a refusal)
                    // keeps the stored ones.
                    if (error_message.contains(Constants.TOKEN_NOT_FOUND)) {
                        Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)
                    } else if (error_message.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    } else {
                        // optString falls back to the stored value when the key is absent. For
                        // example, a reply with only authtoken replaces the token and rewrites the
                        // same authkey.
                        val authtoken = jsonObject.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                        Preferences.authtoken = authtoken

                        val authkey = jsonObject.optString(Constants.AUTHKEY, Preferences.authkey)
                        Preferences.authkey = authkey
                    }

                    // Only the exact text "false" counts as success; any other value shows the
                    // server's message in an alert and stays on this screen.
                    if (error == "false") {
                        // Every field below is read with getString or getJSONObject, so a missing
                        // data object or key throws, and the user sees the generic network alert
                        // instead of navigating.
                        val data = jsonObject.getJSONObject(Constants.KEY_DATA)
                        val userId = data.getString("user_id")
                        val userEmail = data.getString("user_email")
                        val userSubsFlg = data.getString("subscription_flag")
                        val planID = data.getString("plan_id")
                        val setupProfileFlg = data.getString("setupprofile_flage")

                        Preferences.planid = planID
                        Log.e(TAG, "::>>>Plan_id" + Preferences.planid)

                        Preferences.userid = userId
                        Preferences.planActive = userSubsFlg
                        Preferences.useremail = userEmail

                        // Recomputed from isRemember here, so the final stored flag matches the
                        // checkbox at the moment the reply arrives.
                        if (isRemember) {
                            Log.e(TAG, "::>>>Checked")
                            Preferences.rememberMe = "1"
                        } else {
                            Log.e(TAG, "::>>>Not Checked")
                            Preferences.rememberMe = null
                        }

                        // Only the string "1" opens Home_NewActivity; any other flag value, "0"
                        // included, sends the user to SetupProfileActivity and stores "0".
                        if (setupProfileFlg.equals("1")) {
                            Log.e(TAG, "::>>>if flag: " + setupProfileFlg)
                            Preferences.setupprofile = "1"
                            val i = Intent(activity, Home_NewActivity::class.java)
                            // CLEAR_TOP removes activities above an existing instance of the
                            // target if one is already in this task.
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(i)
                        } else {
                            Log.e(TAG, "::>>>else flag: " + setupProfileFlg)
                            Preferences.setupprofile = "0"
                            val i = Intent(activity, SetupProfileActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(i)
                        }

                        // Closes the sign-in screen after either route, so Back from the next
                        // screen does not return here.
                        finish()

                    } else {
                        Utils.showAlert(activity!!, getString(R.string.app_name), error_message)
                    }

                } catch (e: Exception) {
                    // Any exception in parsing or reading a field ends here; the server's own
                    // message is not shown, only the generic alert.
                    e.printStackTrace()
                    Log.e("error..", ": " + e)
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                }
            },
            Response.ErrorListener { error ->
                Log.e("Errorlist", error.toString())
                // Network failures and timeouts arrive here; the progress dialog is hidden first
                // so the alert is not left under it.
                BaseNewActivity.hideProgressDialog()
                Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // Both values must already be stored before the request is sent, since the !!
                // operators throw on null while Volley builds the request.
                val headers = HashMap<String, String>()
                headers.put(Constants.AUTHKEY, Preferences.authkey!!)
                headers.put(Constants.AUTHTOKEN, Preferences.authtoken!!)

                Log.e(TAG, "!_@@ Header :${headers.keys}")
                return headers
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val params = HashMap<String, String>()
                // Volley calls getParams when the request is built, so the text fields are read
                // again at that moment rather than taken from the email and password fields of
                // this class.
                params.put(Constants.TXTEMAIL, edtEmail!!.text.toString().trim { it <= ' ' })
                params.put(Constants.TXTPASSWORD, edtPassword!!.text.toString().trim { it <= ' ' })
                params.put("device_config", ApplicationHelper.getDevice_Config(activity))
                params.put("device_type", "Android")
                params.put("live_user", "1")
                // Subtracting the password key from the map keeps the password out of the log
                // while the sent map still contains it.
                Log.e("!_@@ Parms :", (params - Constants.TXTPASSWORD).toString() + "")
                return params
            }
        }

        val queue = DocucamApplication.getRequestQueue()
        // Sets a 60-second timeout, zero retries and a backoff multiplier of 1.0, so a slow reply
        // fails once instead of posting the login again.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        // The shared application queue sends the request in the background; both listeners run on
        // the main thread, so they can touch views directly.
        queue.add(stringRequest)
    }

    /* Forgot Password */

    private fun forgotPassword() {
        // Posts the email from the forgot-password dialog. On success it dismisses the dialog and
        // shows the server's message; on failure it shows the message as a toast and keeps the
        // dialog open for another try.
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.FORGOT_PASSWORD,
            Response.Listener { response ->
                Log.e("!_@@ Forgot Password Resp:>", "" + response?.length)
                BaseNewActivity.hideProgressDialog()

                try {
                    val jsonObject = JSONObject(response)

                    // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                    // case; any other value throws and shows the generic network alert.
                    val error = jsonObject.getBoolean(Constants.ERROR)
                    val error_message = jsonObject.getString(Constants.ERROR_MSG)

                    if (error_message.contains(Constants.TOKEN_NOT_FOUND)) {
                        Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)
                    } else if (error_message.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    } else {

                        // Only the token is refreshed here; authkey is left unchanged. A reply
                        // without the token keeps the stored one.
                        val authtoken = jsonObject.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                        // A reply that matches the token-not-found or missing-parameter messages
                        // skips this refresh.
                        Preferences.authtoken = authtoken
                    }

                    // A false error flag means the reset request was accepted, so the dialog is
                    // closed before the alert appears.
                    if (!error) {

                        pDialog!!.dismiss()
                        Utils.showAlert(activity!!, getString(R.string.app_name), error_message)

                    } else {
                        Log.e(TAG, "onPostExecute() error_message " + "")
                        ApplicationHelper.showToast(activity, error_message)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error..", ": " + e)
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                }
            },
            Response.ErrorListener { error ->
                Log.e("Errorlist", error.toString())
                BaseNewActivity.hideProgressDialog()
                Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put(Constants.AUTHKEY, Preferences.authkey!!)
                headers.put(Constants.AUTHTOKEN, Preferences.authtoken!!)

                Log.e(TAG, "!_@@ Header :${headers.keys}")
                return headers
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val params = HashMap<String, String>()
                // Only the trimmed dialog email is sent; all of it is logged, since it contains no
                // password.
                params.put(Constants.TXTEMAIL, edtEnterEmail!!.text.toString().trim { it <= ' ' })

                Log.e("!_@@ Parms :", params.toString() + "")
                return params
            }
        }

        val queue = DocucamApplication.getRequestQueue()
        // Uses the same 60-second, no-retry policy as login(), so one tap sends at most one reset
        // request.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(stringRequest)
    }

    companion object {
        /**
         * Log tag shared by this class's log calls that use TAG.
         */
        private val TAG = "SigninActivity"
    }
}
