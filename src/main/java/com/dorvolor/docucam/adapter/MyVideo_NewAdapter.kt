/*
 * Shows the user's videos as a list: each row gets a title, time, date and a Glide thumbnail, and
 * the first row also shows storage use fetched from the server. The adapter keeps two lists. vList
 * is the full list passed in, and videoList is what is on screen; the filter searches vList and
 * swaps in its result. A tap on a row marks it via selectedPosition, stores its video_id in
 * Preferences and calls the hosting activity's selected(). The detail icon opens
 * VideoDetails_NewActivity with that row's fields as extras. getStorage posts with the user id and
 * writes the storage fields before the bind code reads them in its callback.
 */
package com.dorvolor.docucam.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.activity.MyVideo_NewActivity
import com.dorvolor.docucam.activity.VideoDetails_NewActivity
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.MyVideoBean

import java.util.HashMap
import java.util.StringTokenizer

import kotlin.math.roundToInt

import org.json.JSONException
import org.json.JSONObject

/**
 * The Activity given here is used both as the Context for Glide and intents and, in the row click
 * handler, cast to MyVideo_NewActivity.
 */
class MyVideo_NewAdapter(context: Activity, videoList: ArrayList<MyVideoBean>?) : RecyclerView.Adapter<MyVideo_NewAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this list; publishResults replaces it, so positions
     * refer to the filtered rows.
     */
    var videoList: ArrayList<MyVideoBean>? = null
    internal var context: Context
    internal var activity: MyVideo_NewActivity
    /**
     * -1 matches no position, so no row shows the selected marker until a tap sets this.
     */
    internal var selectedPosition = -1
    /**
     * The filter always searches this full list, so each new query starts from all rows rather
     * than from the previous result.
     */
    private val vList: ArrayList<MyVideoBean>
    /**
     * The fields down to unit are written by getStorage's response and read by the storage
     * callback in onBindViewHolder.
     */
    private var subscription_flag: String? = null
    private var video_flag: String? = null
    private var used_plan_size: Float? = 0.0f
    private var total_storage: Float? = 0.0f
    private var remaining_storage: Float = 0.0f
    private var unit: String? = null
    /**
     * Holds the video_id of the last tapped row.
     */
    private var video_id: String? = null
    /**
     * Set on every bind, so it holds the most recently bound row, which need not be the row a
     * listener belongs to.
     */
    internal lateinit var bean: MyVideoBean

    init {
        activity = MyVideo_NewActivity()
        this.context = context
        this.videoList = videoList
        // Passing a null list throws NullPointerException here.
        this.vList = videoList!!
    }

    /**
     * Returns a new Filter on each call; the caller runs filter(query) on it to narrow the shown
     * rows.
     */
    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list. Any other query keeps rows whose video_name
             * contains it, ignoring case. A row with a null video_name throws. This runs on the
             * filter's worker thread, so only publishResults replaces videoList.
             */
            protected override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filtered: ArrayList<MyVideoBean>
                if (charString.length == 0) {
                    filtered = vList
                } else {
                    val filteredList = ArrayList<MyVideoBean>()
                    for (row in vList) {
                        // Matching is a substring test, so the query "trip" keeps a row named
                        // "Road Trip".
                        if (row.video_name!!.toLowerCase().contains(charString.toLowerCase()) || row.video_name!!.toUpperCase().contains(charString.toUpperCase())) {
                            filteredList.add(row)
                        }
                    }
                    filtered = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            protected override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // publishResults runs on the main thread, and notifyDataSetChanged rebinds every
                // visible row against the new list.
                videoList = filterResults.values as ArrayList<MyVideoBean>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return videoList!!.size
    }

    @SuppressLint("LongLogTag", "SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every row's click listener reads the current videoList by its captured position, not
        // this field.
        bean = videoList!![position]

        holder.tvVideoTitle.text = videoList!![position].video_name
        holder.tvTime.text = videoList!![position].time
        holder.tvDate.text = videoList!![position].date
        // Only the first row carries the storage panel, and each bind of that row sends a new
        // storage request.
        if (position ==0) {
            holder.llStorage.visibility = View.VISIBLE
            // The storage values are shown once the storage request has answered
            getStorage {
                try {
                    // The text reads e.g. "42.6 GB of 100.0 GB used".
                    holder.tvSpace.text = used_plan_size.toString() + " " + unit + " of " + total_storage.toString() + " " + unit + " used"
                    // The bar shows the used share of the total in percent: 42.6 of 200 fills 21.
                    // The animated setProgress overload needs API 24, hence the RequiresApi on
                    // this method. Without a total (0.0) the percentage is not a number and
                    // roundToInt throws IllegalArgumentException.
                    val used_percent = used_plan_size!! * 100 / total_storage!!
                    holder.progressBar.setProgress(used_percent.roundToInt(),true)

                    // From 80 percent upward, e.g. 79.5, the bar is tinted with the error colour.
                    // Otherwise it gets the accent colour.
                    if(used_percent > 79)
                    {
                        holder.progressBar.indeterminateDrawable.setColorFilter(context.resources.getColor(R.color.color_error), PorterDuff.Mode.SRC_IN)
                        holder.progressBar.progressDrawable.setColorFilter(context.resources.getColor(R.color.color_error), PorterDuff.Mode.SRC_IN)
                    } else {
                        holder.progressBar.progressDrawable.setColorFilter(context.resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    println(Unit)
                }
            }
        } else {
            holder.llStorage.visibility = View.GONE
        }

        // Glide loads the row's image_url into the thumbnail on every bind.
        Glide.with(context)
            .load(videoList!![position].image_url)
            .into(holder.ivVideo)

        // Holders are reused for other positions, so both markers are reset on each bind;
        // otherwise a recycled row could keep another row's selected marker.
        holder.ivUnselectedVideo.visibility = View.VISIBLE
        holder.ivSelectedVideo.visibility = View.GONE
        if (selectedPosition == position) {
            holder.ivUnselectedVideo.visibility = View.GONE
            holder.ivSelectedVideo.visibility = View.VISIBLE
        } else {
            holder.ivUnselectedVideo.visibility = View.VISIBLE
            holder.ivSelectedVideo.visibility = View.GONE
        }

        // position is captured at bind time. notifyDataSetChanged rebinds all rows, which clears
        // the marker from the previously selected one.
        holder.relativeLayout.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            notifyDataSetChanged()
            bean.isSelected
            video_id = videoList!![position].video_id
            Log.e("MyVideoAdapter", "bean" + videoList!![position].video_id)
            (context as MyVideo_NewActivity).selected()
            // The chosen id is handed to other screens through Preferences rather than as a return
            // value.
            Preferences.shareVideoid = video_id
            Log.e("MyVideoAdapter", "Preference" + Preferences.shareVideoid)
            // The marker is also switched on this holder right away, ahead of the rebind.
            holder.ivUnselectedVideo.visibility = View.GONE
            holder.ivSelectedVideo.visibility = View.VISIBLE
        }

        holder.ivDetail.setOnClickListener {
            Preferences.shareVideoid = videoList!![position].video_id
            val intent = Intent(context, VideoDetails_NewActivity::class.java)
            intent.putExtra("video_screen", "selectedVideo")
            intent.putExtra("imagePath", videoList!![position].image_url)
            intent.putExtra("video_url", videoList!![position].video_url)
            intent.putExtra("optional_ref_id", videoList!![position].optional_ref_id)
            intent.putExtra("video_id", videoList!![position].video_id)
            intent.putExtra("auto_generated_id", videoList!![position].auto_generate_v_id)
            intent.putExtra("title", videoList!![position].video_name)
            intent.putExtra("tags", videoList!![position].video_tag)
            intent.putExtra("description", videoList!![position].additional_note)
            // Date and time are joined with a colon, as "<date>:<time>".
            intent.putExtra("UploadDateTime",videoList!![position].date + ":" + videoList!![position].time)
            Log.e(TAG, "image Path from my video" + videoList!![position].video_url + "video_id" + videoList!![position].video_id + "image url " + videoList!![position].image_url)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_my_video, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up each row view once per holder, so binding does not search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivVideo: ImageView
        var ivUnselectedVideo: ImageView
        var ivSelectedVideo: ImageView
        var tvVideoTitle: TextView
        var relativeLayout: RelativeLayout
        var ivDetail: ImageView
        var tvTime: TextView
        var tvDate: TextView
        var llDetail: LinearLayout
        var progressBar: ProgressBar
        var llStorage: LinearLayout
        var tvSpace: TextView

        init {
            ivVideo = itemView.findViewById<ImageView>(R.id.ivVideo)
            ivUnselectedVideo = itemView.findViewById<ImageView>(R.id.ivUnselectedVideo)
            ivSelectedVideo = itemView.findViewById<ImageView>(R.id.ivSelectedVideo)
            tvVideoTitle = itemView.findViewById<TextView>(R.id.tvVideoTitle)
            relativeLayout = itemView.findViewById<RelativeLayout>(R.id.relativeLayout)
            ivDetail = itemView.findViewById<ImageView>(R.id.ivDetail)
            tvTime = itemView.findViewById<TextView>(R.id.tvTime)
            tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            llDetail = itemView.findViewById<LinearLayout>(R.id.llDetail)
            tvSpace = itemView.findViewById<TextView>(R.id.tvSpace)
            progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
            llStorage = itemView.findViewById<LinearLayout>(R.id.llStorage)
        }
    }

    companion object {
        private var TAG = "MyVideoAdapter"
    }

    /**
     * onAnswer runs only when the response parses as JSON with an error flag and message. On a
     * network error, or a JSONException, it never runs, and the storage text stays as the layout
     * has it.
     */
    private fun getStorage(onAnswer: () -> Unit) {
        val req = object : StringRequest(
            Request.Method.POST, Constants.GET_STORAGE,
            object : Response.Listener<String> {

                internal var error_msg: String? = null


                override fun onResponse(response: String) {
                    Log.e("!_@@ get storage Resp:>", "" + response)
                    try {
                        val jsonObject = JSONObject(response)
                        // A missing "error" or ERROR_MSG key throws JSONException, which skips the
                        // rest, including onAnswer.
                        val error_flag = jsonObject.getBoolean("error")
                        val error_msg = jsonObject.getString(Constants.ERROR_MSG)
                        // A missing token shows the session alert, and a missing parameter shows
                        // the network alert. In any other case the response's auth token is
                        // stored, and getHeaders sends it with the next request.
                        if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                this@MyVideo_NewAdapter.context as Activity, context.getString(
                                    R.string.app_name
                                ), Constants.SESSION
                            )
                        }else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)){
                            Utils.showAlert(
                                context as Activity, context.getString(R.string.app_name), context.getString(
                                    R.string.alert_network
                                )
                            )
                        } else {
                            Preferences.authtoken = jsonObject.getString(Constants.AUTHTOKEN)
                        }
                        // The data block is read only when the server reports no error and
                        // includes it.
                        if (error_flag == false && jsonObject.has("data") == true) {
                            val data = jsonObject.getJSONObject("data")
                            video_flag = data.getString("video_flag")
                            subscription_flag = data.getString("subscription_flag")
                            // The storage fields change only when subscription_flag is "1".
                            // Otherwise they keep their earlier values, at first 0.0 and 0.0, so
                            // the callback shows "0.0 null of 0.0 null used" and the percentage
                            // 0*100/0 is NaN.
                            if (subscription_flag.equals("1")) {
                                val remaining_plan_size = data.getString("remaining_plan_size")
                                val total_size = data.getString("total_storage")
                                // Unlike the total and the remaining size, this value is parsed
                                // whole, so it has to be a bare number such as "42.6".
                                used_plan_size = data.getString("used_plan_size").toFloat()
                                unit = data.getString("unit")
                                // Sizes come as "<number> <unit>"; keep only the number
                                total_storage =
                                    StringTokenizer(total_size, " ").nextToken().toDouble().toFloat()
                                Log.e(TAG, "total_storage " + total_storage.toString())

                                Log.e(TAG, "remaining storage" + remaining_plan_size)
                                // The same first-token parse applies: "57.4 GB" gives 57.4.
                                remaining_storage =
                                    StringTokenizer(remaining_plan_size, " ").nextToken().toDouble()
                                        .toFloat()
                                Log.e(TAG, "remaining storage " + remaining_storage)
                            }
                            Log.e(TAG, "remaining storage video flag" + video_flag!!)
                            Log.e(TAG, "remaining storage sub flag" + subscription_flag!!)
                        }
                        // This also runs when the error flag is true, so the callback then shows
                        // whatever storage values were stored before.
                        onAnswer()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Errorlist", error.toString())
                }
            }) {
            // Volley calls this when it sends the request, so the token stored by an earlier
            // response is the one sent.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            // The user id goes in the form-encoded POST body.
            override fun getParams(): Map<String, String> {
                val param = HashMap<String, String>()
                param[Constants.TXTUSERID] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + param)
                return param
            }
        }

        // Each call clears the queue's cache, so the answer is fetched fresh. The 60-second timeout
        // with zero retries means a slow or failed call is not repeated.
        val requestQueue = DocucamApplication.getRequestQueue()
        requestQueue.cache.clear()
        req.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(req)
    }
}
