package com.dorvolor.docucam.activity

import android.app.Activity
import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences

open class BaseNewActivity : AppCompatActivity() {

    /**
     * Posts a crash record to crashlog.php. Callers may use a bare BaseNewActivity(), so only the
     * activity argument serves as the context.
     */
    fun crashlogwithStringdata(activity: Activity, api: String, data: String) {
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.CRASH_LOG,
                Response.Listener<String> { response -> Log.e("!_@@ crashlog Resp:>", response) },
                Response.ErrorListener { error -> Log.e("Errorlist", error.toString()) }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["api"] = api
                params["data"] = data
                params["user_id"] = Preferences.userid ?: ""
                return params
            }
        }
        DocucamApplication.getRequestQueue().add(stringRequest)
    }

    companion object {
        // The one progress dialog shared by every screen (Utils uses it too).
        private var progressDialog: ProgressDialog? = null

        fun ShowProgressDialog(activity: Activity, message: String) {
            hideProgressDialog()
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(message)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        fun hideProgressDialog() {
            val dialog = progressDialog ?: return
            progressDialog = null
            // A dialog whose activity has finished is already gone with its window.
            val owner = dialog.ownerActivity
            if (dialog.isShowing && (owner == null || !owner.isFinishing && !owner.isDestroyed)) {
                dialog.dismiss()
            }
        }
    }
}
