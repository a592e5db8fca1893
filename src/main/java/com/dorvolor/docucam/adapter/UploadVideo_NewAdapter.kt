/*
 * Shows video thumbnails in a grid-like list and lets the user pick one video to trim. Each
 * thumbnail is loaded by Glide from a local file path. Tapping a thumbnail stores its index in
 * selectedPosition and its file path in path, then rebinds so only that row shows the selected
 * icon. The host later calls intentVideo, which opens the trimmer with the stored path or shows an
 * alert when nothing has been tapped yet.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.dorvolor.docucam.R
import com.dorvolor.docucam.activity.Trimmer_NewActivity
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.UploadVideo_NewBean

class UploadVideo_NewAdapter(internal var context:Context, var videoList:ArrayList<UploadVideo_NewBean>, var activity: Activity) : RecyclerView.Adapter<UploadVideo_NewAdapter.ViewHolder>() {

    var uploadList:ArrayList<UploadVideo_NewBean> ?=null
    lateinit var  bean: UploadVideo_NewBean
    /**
     * Null until a thumbnail is tapped; intentVideo uses null to mean no video is chosen.
     */
    var path:String?=null
    /**
     * -1 matches no row, so all rows start with the unselected icon.
     */
    var selectedPosition:Int=-1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_upload_video, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
     return videoList.size
    }

    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bean = videoList.get(position)
        Glide.with(context).load("file://" + videoList.get(position).str_thumb).into(holder.ivVideo)

        // Only the row whose index equals selectedPosition shows the selected icon; every other
        // row is reset, since views are recycled.
        if (selectedPosition == position) {
            holder.ivUnselectedVideo.visibility = View.GONE
            holder.ivSelectedVideo.visibility = View.VISIBLE
        } else {
            holder.ivUnselectedVideo.visibility = View.VISIBLE
            holder.ivSelectedVideo.visibility = View.GONE
        }


        holder.ivVideo.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                selectedPosition = position
                notifyDataSetChanged()
                bean.isSelected
                path = videoList.get(position).str_path
                // Also stores the path on the bean itself.
                videoList.get(position).videoSelected = path
                // Updates this row at once; the rebind triggered above applies the same state from
                // selectedPosition.
                holder.ivUnselectedVideo.visibility = View.GONE
                holder.ivSelectedVideo.visibility = View.VISIBLE
            }
        })

    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var ivUnselectedVideo: ImageView=convertView.findViewById(R.id.ivUnselectedVideo)
        var ivSelectedVideo: ImageView=convertView.findViewById(R.id.ivSelectedVideo)
        var rl_select: RelativeLayout=convertView.findViewById(R.id.rl_select)
        var ivVideo: ImageView=convertView.findViewById(R.id.ivVideo)

    }

    @SuppressLint("LongLogTag")
    fun intentVideo(videoFlag:String?){

        if (path == null) {
            Utils.showAlert(activity, context.getString(R.string.app_name), context.getString(R.string.select_video))
        }else{

            var intent = Intent(context, Trimmer_NewActivity::class.java)
            intent.putExtra("from", "UploadVideo")
            intent.putExtra("selectedVideo", path)
            intent.putExtra("videoFlag", videoFlag)
            Log.e(TAG, "selected video1" + path!!)
            activity.startActivity(intent)
        }
    }

    companion object {
        private var TAG = "UploadVideo_NewAdapter"
    }

}
