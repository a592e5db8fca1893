/*
 * Fetches the videos shared with the current user and shows them in a vertical list, or a "not
 * found" label when there are none. When the view is created and the network check passes, it
 * posts the stored user id with a "share" flag through the application's shared Volley queue. A
 * progress dialog stays up until the reply or the error arrives. The reply handler refreshes the
 * stored auth token, rebuilds the shared list from the JSON array, then sets a new adapter on it.
 * The filter method reuses that adapter, so it only acts after a reply has filled the list.
 */
package com.dorvolor.docucam.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.adapter.VideoShared_NewAdapter
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.VideoShared_NewBean

import org.json.JSONObject

class VideoShared_NewFragment : Fragment() {

    private var tvVideoNotFound: TextView? = null
    private var rvShared: RecyclerView? = null
    private var adapter: VideoShared_NewAdapter? = null

    private val sharedList = ArrayList<VideoShared_NewBean>()
    private var bean: VideoShared_NewBean? = null


    /**
     * Needs the fragment attached and the user id, auth key and auth token set in Preferences.
     * Otherwise the non-null assertions here, or the header and parameter overrides that Volley
     * calls while sending, throw.
     */
    private fun retriveSharedVideo() {

        Utils.ShowProgressDialog(activity!!, getString(R.string.retrieving_videos))
        val stringRequest = object : StringRequest(Request.Method.POST,
                Constants.SHARED_SUGGESTED_VIDEO, object : Response.Listener<String> {
            internal var error_msg: String? = null
            @SuppressLint("LongLogTag")
            override fun onResponse(response: String) {
                // The response carries the auth token, so only its size is logged
                Log.e("!_@@ Shared Video Resp:>", "" + response.length)
                // The dialog is hidden before parsing starts, so a malformed reply that jumps to
                // the catch block cannot leave it on screen.
                Utils.hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response)//converting response to JSON Object
                    // Parsing the Response
                    val error = jsonObject.getBoolean("error")
                    val error_msg = jsonObject.getString(Constants.ERROR_MSG)

                    // The token-not-found check comes first, so a message that contains both
                    // markers shows the session alert, not the network alert.
                    if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {
                        Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)//token expired
                    } else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    } else {
                        // Example: a reply with no token key returns the current
                        // Preferences.authtoken as the fallback, so the stored value is written
                        // back unchanged.
                        val authToken = jsonObject.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                        Preferences.authtoken = authToken //stored auth token in shared Preference
                    }
                    // The token branch above runs whether or not the error flag is set; a reply
                    // without the token key keeps the stored one.
                    // The list outlives the view, and this screen fetches once per view creation,
                    // so each response replaces the items rather than adding to them.
                    sharedList.clear()
                    if (!error) {
                        // With the error flag false, a missing data array throws. The list is
                        // already cleared at that point, but the visibility and adapter steps
                        // below are skipped.
                        val jsonArray = jsonObject.getJSONArray(Constants.KEY_DATA)//Parsing JsonArray

                        for (i in 0 until jsonArray.length()) {
                            // A fresh bean is made for each element, so every list entry is its
                            // own object rather than one instance overwritten on each pass.
                            bean = VideoShared_NewBean()
                            val shared_object = jsonArray.getJSONObject(i)

                            // Every key is read with getString, so one missing key in any element
                            // ends the whole loop in the catch block. Elements added before it
                            // stay in the list but are never bound to the adapter.
                            val share_id = shared_object.getString("share_id")
                            val video_id = shared_object.getString("video_id")
                            val user_id = shared_object.getString("user_id")
                            val email_id = shared_object.getString("email_id")
                            val number = shared_object.getString("phone")
                            val password = shared_object.getString("password")
                            val invitation = shared_object.getString("invitation")
                            val shared_at = shared_object.getString("shared_at")
                            val from_date = shared_object.getString("from_date")
                            val end_date = shared_object.getString("end_date")
                            val title = shared_object.getString("title")
                            val description = shared_object.getString("description")
                            val encoding_status = shared_object.getString("encoding_status")
                            val updated_at = shared_object.getString("updated_at")
                            val tags = shared_object.getString("tags")
                            val auto_generate_v_id = shared_object.getString("auto_generate_v_id")
                            val video_url = shared_object.getString("videourl")
                            val thumburl = shared_object.getString("thumburl")
                            // The JSON "share_id" becomes the bean's id and "videourl" its
                            // video_url. The other fields keep the names of their keys.
                            bean!!.id = share_id
                            bean!!.video_ID = video_id
                            bean!!.user_ID = user_id
                            bean!!.email_ID = email_id
                            bean!!.phone = number
                            bean!!.password = password
                            bean!!.invitation = invitation
                            bean!!.shared_At = shared_at
                            bean!!.end_date = end_date
                            bean!!.title = title
                            bean!!.description = description
                            bean!!.encoding_status = encoding_status
                            bean!!.updated_At = updated_at
                            bean!!.tags = tags
                            bean!!.auto_generate_v_id = auto_generate_v_id
                            bean!!.video_url = video_url
                            bean!!.thumburl = thumburl
                            bean!!.from_date = from_date

                            sharedList.add(bean!!)
                        }
                        Log.e(TAG, "list size" + sharedList.size)

                    }

                    // An error reply and an empty data array both leave the list at size 0. Either
                    // case shows the label and hides the list.
                    if (sharedList.size == 0) {
                        Log.e(TAG, "list sizeYou have no video")
                        tvVideoNotFound!!.visibility = View.VISIBLE
                        rvShared!!.visibility = View.GONE
                    } else {
                        tvVideoNotFound!!.visibility = View.GONE
                        rvShared!!.visibility = View.VISIBLE
                    }
                    // A new adapter is built over the same list instance on every successful
                    // parse. This is the adapter that filter later delegates to.
                    adapter = VideoShared_NewAdapter(activity!!, sharedList, activity!!)
                    rvShared!!.adapter = adapter
                    adapter!!.notifyDataSetChanged()

                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }, Response.ErrorListener {
            // The network error path only hides the dialog and alerts. The list and views keep
            // their previous state.
            Utils.hideProgressDialog()
            // A fragment that has left its screen has no activity to show the alert on.
            if (isAdded) Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
        }) {
            // Volley reads the headers when it sends the request, so the key and token come from
            // Preferences at that moment. Only the header names are logged.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()

                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!

                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            // The body carries only the user id and the fixed "share" flag, which together select
            // this user's shared videos.
            override fun getParams(): Map<String, String> {

                val params = HashMap<String, String>()
                params[Constants.TXTUSERID] = Preferences.userid!!
                params[Constants.FLAG] = "share"

                Log.e("!_@@ Parms :", "" + params)
                return params
            }
        }
        val queue = DocucamApplication.getRequestQueue()
        // One attempt with a 60000 ms timeout: zero retries means the backoff multiplier of 1
        // never applies.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        queue.add(stringRequest)
    }


    /**
     * Passes the text to the adapter's filter. The size check means a call before any reply, or
     * after an empty one, does nothing. Whenever the list has items, the adapter has been set,
     * because the handler assigns it right after filling the list. Any exception is printed and
     * dropped.
     */
    fun filter(text: String) {
        try {
            if (sharedList.size > 0) {
                adapter!!.filter.filter(text)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.frag_video_shared, container, false)



        tvVideoNotFound = view.findViewById(R.id.tvVideoNotFound)
        rvShared = view.findViewById(R.id.rvShared)
        // The item count can change on each reply, but fixed size only tells the list that its own
        // dimensions do not depend on its contents.
        rvShared!!.setHasFixedSize(true)
        rvShared!!.layoutManager = LinearLayoutManager(activity)
        // If there is no network, no request is made and the alert shows. The label and list keep
        // their visibility from the layout.
        val isnetwork = Utils.isNetworkAvailable(activity, true, false)

        if (isnetwork) {
            retriveSharedVideo()
        } else
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))

        return view
    }

    companion object {


        /**
         * The shared log tag for this fragment's messages, apart from the ones that pass their own
         * tag string.
         */
        private var TAG = "VideoSharedFragment"
    }
}
