/*
 * Fetches the user's suggested videos from the server and shows them in a RecyclerView, or a
 * not-found message when there are none. onCreateView sets up the list and, if the network check
 * passes, queues a Volley POST request. The response listener parses the JSON into beans, updates
 * the stored auth token and swaps visibility between the list and the message. suggestedList and
 * adapter are filled only by that listener and read by filter, so filtering does nothing until a
 * response with at least one video has arrived.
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.adapter.VideoSuggested_NewAdapter
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.VideoShared_NewBean

import org.json.JSONObject

class VideoSuggested_NewFragment: Fragment(){

    /**
     * Shown when at least one video was parsed and hidden otherwise, in turn with tvVideoNotFound.
     */
    private var rvSuggested: RecyclerView? = null
    private var adapter: VideoSuggested_NewAdapter? = null
    /**
     * Reassigned to a new instance for each JSON item, so every list entry is a distinct object.
     */
    private var bean: VideoShared_NewBean? = null
    private var tvVideoNotFound: TextView? = null
    /**
     * Cleared and refilled on each response, so a fetch for a recreated view does not add the same
     * videos again.
     */
    private val suggestedList = ArrayList<VideoShared_NewBean>()

    @SuppressLint("LongLogTag")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Reuses the shared-video layout, which supplies both the rvShared list and the
        // tvVideoNotFound message.
        val view = inflater.inflate(R.layout.frag_video_shared, container, false)

         tvVideoNotFound = view.findViewById(R.id.tvVideoNotFound)

         rvSuggested = view.findViewById(R.id.rvShared)
         rvSuggested!!.setHasFixedSize(true)
         rvSuggested!!.layoutManager = LinearLayoutManager(activity)

         // Without network only an alert is shown: no request is queued and neither view's
         // visibility is changed.
         if (Utils.isNetworkAvailable(activity, true, false)) {
             retriveSuggestedVideo()
         }else {
             Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
         }

        return view

    }

    private fun retriveSuggestedVideo()  {

        // The dialog shown here is hidden first thing in both the success and error listeners.
        Utils.ShowProgressDialog(activity!!, getString(R.string.retrieving_videos))

        // Volley calls getParams for the form body and getHeaders when the request is sent, so
        // both read Preferences at that point rather than when this object is built.
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.SHARED_SUGGESTED_VIDEO, object : Response.Listener<String> {

            internal var error_msg: String? = null

            @SuppressLint("LongLogTag")
            override fun onResponse(response: String) {

            // The response carries the auth token, so only its size is logged
            Log.e("!_@@ Suggested Video Resp:>", ""+response.length)
            Utils.hideProgressDialog()

            try {

                val jsonObj = JSONObject(response)
                // Either key missing throws JSONException, which the catch below swallows after
                // the dialog is already hidden, leaving the views as they were.
                val error = jsonObj.getBoolean("error")
                val errorMsg = jsonObj.getString(Constants.ERROR_MSG)

                // These alerts do not stop the handler, so the list is still cleared and parsed
                // from the same response afterwards.
                if (errorMsg.contains(Constants.TOKEN_NOT_FOUND)) {
                    Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)
                }else if(errorMsg.contains(Constants.REQUEST_PARAM_MISSING)) {
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                }else {

                    // The token is replaced on every response except the two session or parameter
                    // errors, so the next request's headers send the new value; a reply without
                    // one keeps the stored token.
                    Preferences.authtoken = jsonObj.optString(Constants.AUTHTOKEN, Preferences.authtoken)

                }

                suggestedList.clear()
                if (!error) {

                    // Read only when error is false; a missing data array then throws and skips
                    // everything below.
                    val array = jsonObj.getJSONArray(Constants.KEY_DATA)

                    // Every field is read with getString, so an item lacking any of these keys
                    // throws and skips the view update below, keeping only the items added before
                    // it.
                    for (i in 0 until array!!.length()) {

                        bean = VideoShared_NewBean()

                        val shared_object = array.getJSONObject(i)

                        val id = shared_object.getString("share_id")
                        val video_ID = shared_object.getString("video_id")
                        val user_ID = shared_object.getString("user_id")
                        val email_ID = shared_object.getString("email_id")
                        val phone = shared_object.getString("phone")
                        val password = shared_object.getString("password")
                        val invitation = shared_object.getString("invitation")
                        val end_date = shared_object.getString("end_date")
                        val shared_at = shared_object.getString("shared_at")
                        val from_date = shared_object.getString("from_date")
                        val title = shared_object.getString("title")
                        val description = shared_object.getString("description")
                        val encoding_status = shared_object.getString("encoding_status")
                        val updated_at = shared_object.getString("updated_at")
                        val tags = shared_object.getString("tags")
                        val auto_generate_v_id = shared_object.getString("auto_generate_v_id")
                        val videourl = shared_object.getString("videourl")
                        val thumburl = shared_object.getString("thumburl")

                        bean!!.id = id
                        bean!!.video_ID = video_ID
                        bean!!.user_ID = user_ID
                        bean!!.email_ID = email_ID
                        bean!!.phone = phone
                        bean!!.password = password
                        bean!!.invitation = invitation
                        bean!!.end_date = end_date
                        bean!!.shared_At = shared_at
                        bean!!.title = title
                        bean!!.description = description
                        bean!!.encoding_status = encoding_status
                        bean!!.updated_At = updated_at
                        bean!!.tags = tags
                        bean!!.auto_generate_v_id = auto_generate_v_id
                        bean!!.video_url = videourl
                        bean!!.thumburl = thumburl
                        bean!!.from_date = from_date

                        suggestedList!!.add(bean!!)
                    }
                }

                // Empty here means error was true or the data array had no items; for example,
                // with error true the list stays cleared and only the message is shown.
                if(suggestedList!!.size == 0) {
                    Log.e(TAG, "list sizeYou have no video")
                    tvVideoNotFound!!.visibility = View.VISIBLE
                    rvSuggested!!.visibility = View.GONE
                }else {
                    tvVideoNotFound!!.visibility = View.GONE
                    rvSuggested!!.visibility = View.VISIBLE
                }

                // A new adapter is built on each response over the same suggestedList instance
                // that filter checks.
                adapter = VideoSuggested_NewAdapter(activity!!, suggestedList)
                rvSuggested!!.adapter = adapter
                adapter!!.notifyDataSetChanged()

            }catch (e: Exception) {
                e.printStackTrace()
            }

            }

        }, object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {

                // Hidden before the isAdded check, so the dialog closes even after the fragment
                // has left its screen.
                Utils.hideProgressDialog()
                // A fragment that has left its screen has no activity to show the alert on.
                if (isAdded) Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
            }


        }){
            // The body sends the stored user id and the fixed flag "suggested"; a null user id
            // throws when the request is built for sending.
            override fun getParams(): MutableMap<String, String> {

                val params = HashMap<String, String>()

                    params!!.put(Constants.TXTUSERID, Preferences.userid!!)
                    params!!.put(Constants.FLAG, "suggested")

                Log.e("!_@@ Parms :", ""+params)

                return params
            }

            @SuppressLint("LongLogTag")
            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()

                   // Both values are force-unwrapped, so a null key or token throws when Volley
                   // builds the headers.
                   headers!!.put(Constants.AUTHKEY, Preferences.authkey!!)
                headers!!.put(Constants.AUTHTOKEN, Preferences.authtoken!!)

                // Only header names are logged; the values are credentials
                Log.e(TAG, "!_@@ Header :"+headers.keys)

                return headers
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        // 60-second timeout, zero retries and a backoff multiplier of 1, so the POST is sent once
        // and a timeout goes straight to onErrorResponse.
        stringRequest!!.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        requestQueue.add(stringRequest)

    }

    /**
     * Passes the search text to the adapter's filter; if the list is empty, nothing happens, and
     * any exception is printed and ignored.
     */
    fun filter(text: String) {

        try {

            if (suggestedList.size > 0) {

                adapter!!.getFilter().filter(text)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object{
        /**
         * Tag for this class's logs; only the size of the response and the header names are logged
         * with it or beside it.
         */
        private var TAG = "VideoSuggested_NewFragment"
    }

}
