/*
 * Volley error listener that logs each error under the tag "Errorlist", then calls
 * BaseNewActivity.hideProgressDialog().
 */
package com.dorvolor.docucam.activity

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

internal class GetStorageErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        Log.e("Errorlist", error.toString())
        BaseNewActivity.hideProgressDialog()


    }

}
