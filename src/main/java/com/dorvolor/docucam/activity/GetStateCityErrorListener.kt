/*
 * Volley error callback that logs the failure and hides the shared progress dialog.
 */
package com.dorvolor.docucam.activity

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

object GetStateCityErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Errorlist", error.toString())
        BaseNewActivity.hideProgressDialog()

    }

}
