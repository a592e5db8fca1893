/*
 * Shows shared videos in a RecyclerView, one row per bean, and opens a detail screen when a row's
 * detail icon is tapped. The adapter keeps two lists. sharedList is what is displayed and counted.
 * sList keeps the list passed in at construction so it can be filtered. The filter builds a list
 * of title matches off the main thread, then swaps it into sharedList and rebinds every row. Each
 * row's time range comes from splitting the stored start and end values on spaces.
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
import java.util.StringTokenizer

class VideoShared_NewAdapter(
    context: Activity,
    var sharedList: ArrayList<VideoShared_NewBean>,
    var activity: Activity
) : RecyclerView.Adapter<VideoShared_NewAdapter.ViewHolder>() {

    companion object {
        private val TAG = "VideoSharedAdapter"
    }

    /**
     * Assigned in init from the constructor's Activity and used as the launch context for the
     * detail screen.
     */
    internal var context: Context

    // full, unfiltered list used as the source for filtering
    private val sList: ArrayList<VideoShared_NewBean>

    init {
        this.context = context
        // Both names point to the same list object at first. Only publishResults later points
        // sharedList elsewhere, so sList keeps every item.
        this.sList = this.sharedList
    }

    override fun getItemCount(): Int {
        // Counts the displayed list, so after filtering this is the number of matches.
        return sharedList.size
    }

    /**
     * Overwritten on every bind, so it holds only the row bound most recently, not the row
     * belonging to any given holder.
     */
    private lateinit var bean: VideoShared_NewBean
    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bean = sharedList[position]


        holder.tvTitles.text = "Title: "
        holder.tvTitle.text = bean.title

        val from_date = sharedList.get(position).from_date
        // Each value needs at least two space-separated tokens, or nextToken throws
        // NoSuchElementException. The first token is dropped and the second kept, so "A B" gives
        // fromTime "B".
        val fromTokens = StringTokenizer(from_date, " ")
        fromTokens.nextToken()
        val fromTime = fromTokens.nextToken()


        val end_date = sharedList.get(position).end_date
        val endTokens = StringTokenizer(end_date, " ")
        // Here both tokens are kept: the first is shown as the row's date and the second ends the
        // range. A start of "A B" and an end of "C D" give date "C" and time "B-D".
        val date = endTokens.nextToken()
        val endTime = endTokens.nextToken()

        holder.tvDates.text = "Date: "
        holder.tvDate.text = date
        holder.tvTime.text = "" + fromTime + "-" + endTime
        holder.tvTimes.text = "Time: "
        // When email_ID is the literal "NA", the phone number is shown in the address field
        // instead.
        if(bean.email_ID.equals("NA")){
            holder.tvToAddresss.text = "To: "
            holder.tvToAddress.text = bean.phone
        } else{
            holder.tvToAddresss.text = "To: "
            holder.tvToAddress.text = bean.email_ID
        }
        // The lambda keeps the position from bind time and reads sharedList only when tapped. It
        // passes that row's fields to the detail activity as string-keyed extras.
        holder.ivDetail.setOnClickListener {

            val intent = Intent(context, VideoDetails_NewActivity::class.java)
            intent.putExtra("video_screen", "video_transactions_shared")
            intent.putExtra("imagePath", sharedList.get(position).thumburl)
            intent.putExtra("share_id", sharedList.get(position).id)
            intent.putExtra("video_url", sharedList.get(position).video_url)
            intent.putExtra("video_id", sharedList.get(position).video_ID)
            intent.putExtra("auto_generated_id", sharedList.get(position).auto_generate_v_id)
            intent.putExtra("tags", sharedList.get(position).tags)
            intent.putExtra("title", sharedList.get(position).title)
            intent.putExtra("description", sharedList.get(position).description)
            intent.putExtra("video_url", sharedList.get(position).video_url)
            Log.e(TAG, "image Path from my video" + sharedList.get(position).tags +"video_id"+ sharedList.get(position).video_url)
            context.startActivity(intent)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the view to the RecyclerView.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_video_shared, parent, false)
        return ViewHolder(v)
    }

    /**
     * Each access builds a new Filter object. Both of its methods read and write this adapter's
     * lists.
     */
    val filter: Filter
        get() {
            return object : Filter() {

                override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                    val charString = charSequence.toString()
                    // This runs on the filter's worker thread, so only publishResults, on the main
                    // thread, replaces the displayed list.
                    val filtered: ArrayList<VideoShared_NewBean>
                    if (charString.length == 0) {
                        // An empty query restores the full list object itself, not a copy of it.
                        filtered = sList
                    } else {
                        val filteredList = ArrayList<VideoShared_NewBean>()
                        for (bean in sList) {
                            // The query and the title are compared ignoring case. A null title
                            // throws here.
                            if (bean.title!!.toLowerCase().contains(charString.toLowerCase()) ||
                                bean.title!!.toUpperCase().contains(charString.toUpperCase())
                            ) {

                                filteredList.add(bean)
                            }
                        }
                        filtered = filteredList
                    }
                    val filterResults = Filter.FilterResults()
                    filterResults.values = filtered
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                    // Replaces the displayed list and redraws all rows, since no per-item change
                    // is reported.
                    sharedList = filterResults.values as ArrayList<VideoShared_NewBean>
                    notifyDataSetChanged()
                }
            }
        }


    /**
     * Looks up the row's nine views once, when the row is inflated, so binding only sets text and
     * listeners.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView
        val tvTime: TextView
        val tvDate: TextView
        val tvToAddress: TextView
        val tvTitles: TextView
        val tvTimes: TextView
        val tvDates: TextView
        val tvToAddresss: TextView
        val ivDetail: ImageView

        init {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvTime = view.findViewById(R.id.tvTime)
            tvDate = view.findViewById(R.id.tvDate)
            tvToAddress = view.findViewById(R.id.tvToAddress)
            tvTitles = view.findViewById(R.id.tvTitles)
            tvTimes = view.findViewById(R.id.tvTimes)
            tvDates = view.findViewById(R.id.tvDates)
            tvToAddresss = view.findViewById(R.id.tvToAddresss)
            ivDetail = view.findViewById(R.id.ivDetail)
        }
    }
}
