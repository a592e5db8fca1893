/*
 * Shows the signed-in user's videos in a searchable list loaded from the server, and lets the user
 * delete the selected video or go on to record, upload, share or view transactions. onCreate binds
 * the views through findView, and every onResume calls retriveList. retriveList clears
 * myVideoList, posts the user id with the stored auth headers through Volley, and builds a new
 * adapter from the parsed response. Both response handlers update Preferences.authtoken unless the
 * message reports a missing token or parameter. delete_video posts the id held in
 * Preferences.shareVideoid and, on success, loads the list again and resets the toolbar icons.
 */
package com.dorvolor.docucam.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.adapter.MyVideo_NewAdapter
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.MyVideoBean

import java.util.ArrayList
import java.util.HashMap
import java.util.StringTokenizer

import org.json.JSONObject

/**
 * Uses the static progress-dialog helpers from BaseNewActivity, and is the click listener for
 * every view that findView wires up.
 */
class MyVideo_NewActivity : BaseNewActivity(), View.OnClickListener {
    private val TAG = "MyVideoActivity"
    private var ivBack: ImageView? = null
    private var rvMyVideo: RecyclerView? = null
    private var myVideoAdapter: MyVideo_NewAdapter? = null
    /**
     * Set to this in onCreate. Every !! on it assumes onCreate has already run.
     */
    private var activity: Activity? = null
    private var ivSelect: ImageView? = null
    private var ivUnselect: ImageView? = null
    private var ivDeleteSelected: ImageView? = null
    private var ivDeleteUnSelected: ImageView? = null
    private var edtSearch: EditText? = null
    private var llVideo_transaction: LinearLayout? = null
    /**
     * Filled only by retriveList's parsing loop. It is cleared before each fetch and after a
     * successful delete.
     */
    private val myVideoList = ArrayList<MyVideoBean>()
    /**
     * Set to a fresh MyVideoBean for each parsed item before its fields are copied in.
     */
    private var bean: MyVideoBean? = null
    private var date: String? = null
    private var time: String? = null
    private var imageView: ImageView? = null
    private var tvVideoNotFound: TextView? = null
    private var tvUploadFirstVideo: TextView? = null
    private var ivUpload: ImageView? = null

    /**
     * Called from the search box's afterTextChanged on every edit, including edits that clear the
     * box, which pass an empty string.
     */
    private fun filter(text: String) {
        // The adapter is only created once a response with error false is parsed; until then
        // there is nothing to filter.
        if (myVideoAdapter != null)
            myVideoAdapter!!.getFilter().filter(text)
    }


    /**
     * Loads the current user's videos and switches between the list and the upload prompt. It runs
     * from onResume and again after a successful delete.
     */
    private fun retriveList() {

        // The list is the shown adapter's too, so the adapter is told that it is emptied.
        myVideoList.clear()
        myVideoAdapter?.notifyDataSetChanged()
        // The dialog opens before the request is queued. Both the success listener and the error
        // listener close it as their first step, so it is closed even when parsing later fails.
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.retrieving_videos))
        val req = object : StringRequest(Request.Method.POST, Constants.VIDEOLIST, Response.Listener { response ->
            Log.e("!_@@retrivelst  Resp:>", " $response")
            BaseNewActivity.hideProgressDialog()
            try {
                // getBoolean and getString throw when "error" or the message key is missing. The
                // catch below absorbs that, and the list stays empty because it was cleared before
                // the request.
                val jobj = JSONObject(response)
                val error = jobj.getBoolean("error")
                val msg = jobj.getString(Constants.ERROR_MSG)

                // Checked in order: a missing token first, then a missing parameter, and only
                // otherwise is the token refreshed. The error-flag handling below runs in all
                // three cases.
                if (msg.contains(Constants.TOKEN_NOT_FOUND)) {
                    val appName = activity!!.getString(R.string.app_name)

                    Utils.ShowAlertToken(activity!!, appName, Constants.SESSION)
                } else if (msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                    val appName = activity!!.getString(R.string.app_name)
                    val alrt_network = activity!!.getString(R.string.alert_network)
                    Utils.showAlert(activity!!, appName, alrt_network)


                } else {
                    // A response without the token key keeps the stored one.
                    val tokenStr = jobj.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                    Preferences.authtoken = tokenStr

                }


                // Example: error false with a data array of 3 valid items fills the list and shows
                // it. Error false with 0 items, or with a null or absent data key, shows the
                // upload prompt.
                if (!error) {
                    // isNull is true both when the key is absent and when its value is JSON null,
                    // so either case skips the array read.
                    if (!jobj.isNull(Constants.KEY_DATA)) {
                        val jArray = jobj.getJSONArray(Constants.KEY_DATA)
                        // Every field is read with getString, so an item missing any of these keys
                        // throws and stops the loop at that item.
                        for (j in 0 until jArray.length()) {
                            bean = MyVideoBean()
                            val jObj = jArray.getJSONObject(j)
                            val video_id = jObj.getString("video_id")
                            val auto_id = jObj.getString("auto_generate_v_id")
                            val thumb_url = jObj.getString("thumburl")
                            val video_url = jObj.getString("videourl")
                            val video_name = jObj.getString("title")
                            val video_tag = jObj.getString("tags")
                            val additionalnote = jObj.getString("description")
                            val video_Date_time = jObj.getString("UploadDateTime")
                            val optional_ref_id = jObj.getString("optional_ref_id")
                            // The upload time is split on the first space: the first token becomes
                            // the date and the second the time. A value without a space throws
                            // NoSuchElementException, which the outer catch absorbs. Items already
                            // added stay in the list, and no adapter is built for this response: the
                            // catch redraws the shown one, if any, from the list.
                            val tmpDate = StringTokenizer(video_Date_time, " ")
                            val date = tmpDate.nextToken()
                            val time = tmpDate.nextToken()
                            this.date = date
                            this.time = time

                            bean!!.video_id = video_id
                            bean!!.auto_generate_v_id = auto_id
                            bean!!.video_name = video_name
                            bean!!.video_tag = video_tag
                            bean!!.image_url = thumb_url
                            bean!!.date = date
                            bean!!.optional_ref_id = optional_ref_id
                            bean!!.time = time
                            bean!!.video_url = video_url
                            bean!!.additional_note = additionalnote
                            myVideoList.add(bean!!)


                        }

                    } else {
                        // The size check below sets these same views again, because the list is
                        // still empty on this path.
                        tvUploadFirstVideo!!.visibility = View.VISIBLE
                        ivUpload!!.visibility = View.VISIBLE
                        tvVideoNotFound!!.visibility = View.GONE
                        rvMyVideo!!.visibility = View.GONE
                    }


                    Log.e(TAG, "list size" + myVideoList.size)
                    // With size 3 the list is shown and the upload text and icon are hidden. With
                    // size 0 the reverse happens. tvVideoNotFound stays hidden on every path in
                    // this method.
                    if (myVideoList.size == 0) {
                        Log.e(TAG, "list sizeYou have no video")
                        tvUploadFirstVideo!!.visibility = View.VISIBLE
                        ivUpload!!.visibility = View.VISIBLE
                        tvVideoNotFound!!.visibility = View.GONE
                        rvMyVideo!!.visibility = View.GONE
                    } else {
                        tvUploadFirstVideo!!.visibility = View.GONE
                        ivUpload!!.visibility = View.GONE
                        tvVideoNotFound!!.visibility = View.GONE
                        rvMyVideo!!.visibility = View.VISIBLE
                    }
                    // Each successful parse replaces the previous adapter. Text already in
                    // edtSearch is not applied to the new adapter until the box is edited again.
                    myVideoAdapter = MyVideo_NewAdapter(activity!!, myVideoList)
                    rvMyVideo!!.adapter = myVideoAdapter
                    myVideoAdapter!!.notifyDataSetChanged()
                } else {
                    // A response with error true hides the list and offers the upload prompt,
                    // whatever the message said.
                    tvUploadFirstVideo!!.visibility = View.VISIBLE
                    ivUpload!!.visibility = View.VISIBLE
                    tvVideoNotFound!!.visibility = View.GONE
                    rvMyVideo!!.visibility = View.GONE
                }


            } catch (e: Exception) {
                e.printStackTrace()
                myVideoAdapter?.notifyDataSetChanged()
            }
        }, Response.ErrorListener { error ->
            BaseNewActivity.hideProgressDialog()

            // On a network or HTTP failure, only the alert is shown. The list stays cleared and
            // the views keep their previous visibility.
            val appName = activity!!.getString(R.string.app_name)
            val alrt_network = activity!!.getString(R.string.alert_network)
            Utils.showAlert(activity!!, appName, alrt_network)
        }) {


            // Sends only the user id. The !! throws if no user id is stored.
            protected override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params[Constants.TXTUSERID] = Preferences.userid!!

                Log.e("!_@@ Parms :", "" + params)
                return params
            }

            // Sends the stored auth key and the current token, which each successful response may
            // have replaced.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }
        }

        val queue = DocucamApplication.getRequestQueue()
        // Clears the cache of the whole shared queue, not just the entries for this URL.
        queue.getCache().clear()

        val socketTimeout = 60000//one min
        // A 60 000 ms timeout with 0 retries means a single attempt, so the backoff multiplier
        // never applies.
        val policy = DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        req.retryPolicy = policy
        queue.add(req)
    }

    /**
     * Offers record, upload or cancel. Record and upload open their screen with CLEAR_TOP and
     * finish this activity, so the list is not on the back stack afterwards.
     */
    private fun selectOptions() {
        try {
            val items = arrayOf<CharSequence>(getString(R.string.record_video), getString(R.string.upload_video), getString(R.string.cancel))


            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(getString(R.string.select_option))
            // Not cancelable, so the back key and outside taps do not close the dialog. Only an
            // item does.
            builder.setCancelable(false)
            builder.setItems(items, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, item: Int) {

                    // The tapped entry is matched by its text against the same string resources
                    // that built the items, not by its index.
                    if (items[item] == getString(R.string.record_video)) {

                        dialog.dismiss()
                        val intent = Intent(activity, CameraScreen_NewActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()

                    } else if (items[item] == getString(R.string.upload_video)) {
                        dialog.dismiss()
                        val intent = Intent(activity, UploadVideo_NewActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    } else if (items[item] == getString(R.string.cancel)) {
                        dialog.dismiss()
                    }
                }
            })
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Confirms before deleting. The delete request is sent only if the network check passes;
     * otherwise an alert is shown and nothing is deleted.
     */
    private fun showDialog() {
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.sure_to_delete_video))
        builder.setPositiveButton(activity!!.getString(android.R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {

                if (Utils.isNetworkAvailable(activity, true, false)) {
                    delete_video()
                } else {
                    val appName = activity!!.getString(R.string.app_name)
                    val network_alert = activity!!.getString(R.string.network_alert)
                    Utils.showAlert(activity!!, appName, network_alert)
                }
            }
        })
        builder.setNegativeButton(activity!!.getString(android.R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })

        builder.create().show()


    }


    // Deletes the video whose id is stored in Preferences.shareVideoid
    fun delete_video() {
        ShowProgressDialog(activity!!, "Removing video...")
        // Same message and token handling as retriveList. When error is true, nothing beyond the
        // token or parameter alerts is shown.
        val req = object : StringRequest(Request.Method.POST, Constants.DELETE_VIDEO, Response.Listener { response ->
            Log.e("!_@@ delete Resp:>", "" + response)
            hideProgressDialog()


            try {
                val jobj = JSONObject(response)

                val error = jobj.getBoolean("error")
                val msg = jobj.getString(Constants.ERROR_MSG)



                if (msg.contains(Constants.TOKEN_NOT_FOUND)) {
                    val appName = activity!!.getString(R.string.app_name)

                    Utils.ShowAlertToken(activity!!, appName, Constants.SESSION)
                } else if (msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                    val appName = activity!!.getString(R.string.app_name)
                    val alrt_network = activity!!.getString(R.string.alert_network)
                    Utils.showAlert(activity!!, appName, alrt_network)


                } else {
                    val tokenStr = jobj.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                    Preferences.authtoken = tokenStr

                }


                if (!error) {

                    // The network is checked again before reloading. retriveList also clears the
                    // list, so a second clear here has no further effect.
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        myVideoList.clear()
                        retriveList()

                        // Returns the toolbar to the unselected icons, the reverse of selected().
                        // The selected video's id stays in Preferences.shareVideoid.
                        ivUnselect!!.visibility = View.VISIBLE
                        ivDeleteUnSelected!!.visibility = View.VISIBLE

                        ivDeleteSelected!!.visibility = View.GONE
                        ivSelect!!.visibility = View.GONE

                    } else {

                        val appName = activity!!.getString(R.string.app_name)
                        val network_alert = activity!!.getString(R.string.network_alert)
                        Utils.showAlert(activity!!, appName, network_alert)
                    }

                    // The server's message is shown on every successful delete, even when the
                    // reload was skipped for lack of network. It appears alongside the reload's
                    // progress dialog.
                    val appName = activity!!.getString(R.string.app_name)
                    Utils.showAlert(activity!!, appName, msg)

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideProgressDialog()

            val appName = activity!!.getString(R.string.app_name)
            val alrt_network = activity!!.getString(R.string.alert_network)
            Utils.showAlert(activity!!, appName, alrt_network)
        }) {

            protected override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Throws if no video id was stored before the delete was confirmed.
                params["video_id"] = Preferences.shareVideoid!!
                params[Constants.TXTUSERID] =  Preferences.userid!!


                Log.e("!_@@ Parms :", "" + params)
                return params
            }
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!

                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }
        }

        // Unlike the list fetch, the cache is not cleared here.
        val queue = DocucamApplication.getRequestQueue()

        val socketTimeout = 60000//one min
        // Single attempt with a 60 000 ms timeout, as in retriveList.
        val policy = DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        req.retryPolicy = policy
        queue.add(req)
    }

    /**
     * Must run after setContentView, because every lookup here reads the current layout. It also
     * needs activity to be set already for the layout manager.
     */
    fun findView() {
        ivBack = findViewById(R.id.ivBack)
        edtSearch = findViewById(R.id.edtSearch)
        ivSelect = findViewById(R.id.ivSelect)
        ivUnselect = findViewById(R.id.ivUnselect)
        ivDeleteUnSelected = findViewById(R.id.ivDeleteUnSelected)
        ivDeleteSelected = findViewById(R.id.ivDeleteSelected)
        rvMyVideo = findViewById(R.id.rvMyVideo)
        llVideo_transaction = findViewById(R.id.llVideo_transaction)
        tvVideoNotFound = findViewById(R.id.tvVideoNotFound)
        tvUploadFirstVideo = findViewById(R.id.tvUploadFirstVideo)
        ivUpload = findViewById(R.id.ivUpload)
        // The list's size is declared fixed, so adapter content changes do not trigger a new
        // layout of the RecyclerView itself.
        rvMyVideo!!.setHasFixedSize(true)
        rvMyVideo!!.layoutManager = LinearLayoutManager(activity)
        edtSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Filtering runs once per completed edit, using the box's full current text.
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())

            }
        })
        // ivUnselect and ivDeleteUnSelected get no listener, so taps on the unselected-state icons
        // are ignored.
        ivBack!!.setOnClickListener(this)
        llVideo_transaction!!.setOnClickListener(this)
        ivSelect!!.setOnClickListener(this)
        ivDeleteSelected!!.setOnClickListener(this)
        tvUploadFirstVideo!!.setOnClickListener(this)
        ivUpload!!.setOnClickListener(this)
    }

    /**
     * Dispatches by view id. Ids not listed in the when are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Opens the transaction screen without finishing this one, so returning triggers
            // onResume and a fresh fetch.
            R.id.llVideo_transaction -> {
                val intent = Intent(activity, VideoTransaction_NewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            R.id.ivBack -> finish()
            // Opens the share screen with the slide-up transition.
            R.id.ivSelect -> {
                val objIntent = Intent(activity, InviteShare_NewActivity::class.java)
                startActivity(objIntent)
                overridePendingTransition(R.anim.bottom_to_up, R.anim.up_to_bottom)
            }
            R.id.ivDeleteSelected -> {
                // The confirmation and the later delete both use whatever id
                // Preferences.shareVideoid holds at tap time.
                Log.e(TAG, "::>>>>" + Preferences.shareVideoid)
                showDialog()
            }

            // The upload text and the upload icon open the same record-or-upload choice.
            R.id.ivUpload,R.id.tvUploadFirstVideo->{
                selectOptions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_video)
        // Assigned before findView, because findView passes activity to the layout manager.
        activity = this
        findView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the list is fetched again after every visit to
        // another screen. Without network, an alert is shown and the previous list remains.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            retriveList()
        } else {
            val appName = activity!!.getString(R.string.app_name)
            val networkAlert = activity!!.getString(R.string.network_alert)
            Utils.showAlert(activity!!, appName, networkAlert)
        }
    }


    /**
     * Switches the toolbar to the selected state, showing the share and delete icons that have
     * click handlers.
     */
    fun selected() {
        ivSelect!!.visibility = View.VISIBLE
        ivUnselect!!.visibility = View.GONE
        ivDeleteUnSelected!!.visibility = View.GONE
        ivDeleteSelected!!.visibility = View.VISIBLE


    }


}
