/*
 * Shows shared video records as RecyclerView rows and opens a details screen when a row's detail
 * icon is tapped. The adapter keeps two references. sList is fixed at construction and is the
 * source every filter pass searches. sharedList is what the rows show and is replaced whenever
 * filter results are published. Binding splits the from and end date strings at spaces to build
 * each row's date and time, and getFilter matches titles case-insensitively against the query.
 */
package com.dorvolor.docucam.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import com.dorvolor.docucam.R
import com.dorvolor.docucam.activity.VideoDetails_NewActivity
import com.dorvolor.docucam.model.VideoShared_NewBean

import java.util.ArrayList
import java.util.StringTokenizer

/**
 * The list passed in must not be null, because init and getItemCount dereference it with !!.
 */
class VideoSuggested_NewAdapter(context: Activity, sharedList: ArrayList<VideoShared_NewBean>?) : RecyclerView.Adapter<VideoSuggested_NewAdapter.ViewHolder>() {


    private var sharedList:ArrayList<VideoShared_NewBean>?= sharedList
    internal var context: Context = context
    /**
     * At first this is the same object as sharedList, and it stays pointed at the full list, so a
     * narrowed search can be widened again.
     */
    val sList : ArrayList<VideoShared_NewBean>
    lateinit var bean : VideoShared_NewBean
    init {
        sList= this.sharedList!!
    }
    override fun getItemCount(): Int {
        return this.sharedList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, mViewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_shared, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: ViewHolder, mPosition: Int) {
        // The click handler below reads sharedList at mPosition when tapped, not this field, which
        // the next bind overwrites.
        bean = sharedList!![mPosition]
        holder.tvTitles.text ="Title: "
        holder.tvTitle.text=bean.title
        val sharing_Date:String=bean.from_date!!
        // Each date string must hold a date and a time separated by a space, or nextToken throws
        // NoSuchElementException; for "D1 T1" and "D2 T2" the row shows date D2 and time "T1-T2".
        val fromDates = StringTokenizer(sharing_Date, " ")
        fromDates.nextToken() // skip the date.
        val fromTime = fromDates.nextToken() // to get the time.

        val date:String=bean.end_date!!
        val dates = StringTokenizer(date, " ")
        val dt = dates.nextToken() // to get the date.
        val endTime = dates.nextToken() // to get the time.
        holder.tvDates.text = "Date: "
        holder.tvDate.text = dt
        holder.tvTimes.text = "Time: "
        holder.tvTime.text = fromTime+"-"+endTime


        holder.tvToAddresss.text = "From: "
        holder.tvToAddress.text = bean.email_ID
        holder.ivDetail.setOnClickListener {
            val intent= Intent(context, VideoDetails_NewActivity::class.java)
            // video_screen tells the details activity which list opened it, and the other extras
            // copy the tapped record's fields.
            intent.putExtra("video_screen", "video_transactions_suggested")
            intent.putExtra("imagePath",sharedList!![mPosition].thumburl)
            intent.putExtra("share_id",sharedList!![mPosition].id)
            intent.putExtra("video_url",sharedList!![mPosition].video_url)
            intent.putExtra("video_id",sharedList!![mPosition].video_ID)
            intent.putExtra("auto_generated_id",sharedList!![mPosition].auto_generate_v_id)
            intent.putExtra("tags",sharedList!![mPosition].tags)
            intent.putExtra("title",sharedList!![mPosition].title)
            intent.putExtra("description",sharedList!![mPosition].description)
            intent.putExtra("video_url",sharedList!![mPosition].video_url)



            Log.e(TAG, "image Path from my video" + sharedList!![mPosition].tags + "video_id" + sharedList!![mPosition].video_url)
            context.startActivity(intent)
        }

    }

    fun getFilter(): Filter {
        return object : Filter() {

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // After this swap, getItemCount and onBindViewHolder read the filtered list, while
                // sList stays whole for the next query.
                sharedList = filterResults.values as ArrayList<VideoShared_NewBean>
                notifyDataSetChanged()
            }
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                // This runs on the filter's worker thread, so only publishResults, on the main
                // thread, replaces the displayed list.
                val filtered: ArrayList<VideoShared_NewBean>
                // An empty query hands back sList itself, restoring every record.
                if (charString.length == 0) {
                    filtered = sList
                } else {
                    val filteredList = ArrayList<VideoShared_NewBean>()
                    for (rec in sList) {

                        // Both sides are lowercased, so the query "Cam" matches the title "my
                        // camera"; every title must be non-null here.
                        if (rec.title!!.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(rec)
                        }
                    }

                    filtered = filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = filtered
                return filterResults
            }
        }
    }
    /**
     * Looks up the row's views once per holder. The views whose ids end in an extra s hold the
     * fixed label prefixes set on each bind, and their pairs hold the values.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val tvTitle       =   view.findViewById<TextView>(R.id.tvTitle)
        val tvDate      =   view.findViewById<TextView>(R.id.tvDate)
        val tvTime     =   view.findViewById<TextView>(R.id.tvTime)
        val tvToAddress      =   view.findViewById<TextView>(R.id.tvToAddress)
        val tvTitles       =   view.findViewById<TextView>(R.id.tvTitles)
        val tvTimes      =   view.findViewById<TextView>(R.id.tvTimes)
        val tvDates      =   view.findViewById<TextView>(R.id.tvDates)
        val tvToAddresss      =   view.findViewById<TextView>(R.id.tvToAddresss)
        val ivDetail       =   view.findViewById<ImageView>(R.id.ivDetail)


    }



    companion object {
        /**
         * Used as the log tag when a row's detail icon is tapped.
         */
        private  var TAG ="VideoSharedAdapter"
    }
}
