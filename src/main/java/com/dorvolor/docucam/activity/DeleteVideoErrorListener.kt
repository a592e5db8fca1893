/*
 * Volley error listener singleton whose callback ignores every error and does nothing.
 */
package com.dorvolor.docucam.activity

import com.android.volley.Response
import com.android.volley.VolleyError

object DeleteVideoErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError?) {

    }
}
