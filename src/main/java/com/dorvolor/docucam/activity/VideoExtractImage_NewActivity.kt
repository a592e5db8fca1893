/*
 * Screen that lists the files of the folder named by the intent as a horizontal strip of images
 * and shows the chosen one in a large preview. onCreate sets activity, findView wires the views
 * and reads the extras, and extractImage fills the adapter. With more than 12 files, a first batch
 * is shown, and the rest are appended 5 seconds after scrolling near the end. Preferences.image
 * holds the chosen path, shared by the adapter's bind and click and the Save intent. isLoading is
 * shared between the adapter's scroll listener and setLoaded.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.bumptech.glide.Glide
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.interfaces.OnLoadMoreListener

import java.io.File
import java.util.ArrayList

class VideoExtractImage_NewActivity : BaseNewActivity(), View.OnClickListener {

    internal var ivPreviewImage: ImageView? = null
    private var rView: RecyclerView? = null
    internal var progressBar: ProgressBar? = null
    internal var dir: File? = null
    /**
     * Absolute paths of every file in dir, in the order listFiles returns them, which has no
     * guaranteed order.
     */
    internal lateinit var framePaths: ArrayList<String>
    internal var rcAdapter: PreviewImageAdapter? = null
    internal lateinit var listFile: Array<File>
    /**
     * Starts as the file count. After the first load it becomes the last index, which makes later
     * load-more calls show only the toast.
     */
    internal var fileSize: Int = 0
    /**
     * List the adapter shows when there are more than 12 frames. It grows from the first batch to
     * all frames.
     */
    internal var file: ArrayList<String> = ArrayList()
    internal var ivBack: ImageView? = null
    internal var ivSave: ImageView? = null
    internal var linearLayoutManager: LinearLayoutManager? = null
    internal var videoPath: String? = null
    internal var filePath: String? = null
    private var videoFlag: String? = null
    private var activity: Activity? = null

    companion object {

        private val TAG = "VideoExtractImageActivity"
        private var FILEPATH = "filepath"

    }

    /**
     * Set true by the adapter's scroll listener when it fires load-more. Only setLoaded clears it,
     * so each trigger fires once.
     */
    private var isLoading: Boolean = false
    /**
     * Load more once the last visible item is within 5 positions of the end.
     */
    private val visibleThreshold = 5

    @SuppressLint("LongLogTag")
    fun extractImage() {

        framePaths = ArrayList()
        dir = File(filePath)
        listFile = dir!!.listFiles()
        for (file in listFile) {
            framePaths.add(file.getAbsolutePath())
            fileSize = framePaths.size
        }

        // Only a first batch is shown up front. Because size is over 12, indexes 0 to 12 always
        // exist.
        if (framePaths.size > 12) {

            if (resources.configuration.smallestScreenWidthDp >= 600) {
                // Ranges are inclusive: 13 frames on screens at least 600dp wide, otherwise 9
                // (0..8).
                for (i in 0..12) {
                    file.add(framePaths[i])
                }
            } else {

                for (i in 0..8) {
                    file.add(framePaths[i])
                }

            }

            // The adapter wraps the same `file` list, so later appends to it appear after a
            // notify.
            rcAdapter = PreviewImageAdapter(rView!!, activity!!, file)
            rView!!.adapter = rcAdapter
            rcAdapter!!.notifyDataSetChanged()
            rcAdapter!!.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {


                    // fileSize starts equal to listFile.size, so the first call loads. Afterwards
                    // fileSize becomes framePaths.size - 1, so later calls only show the toast. For
                    // example, with 20 files: 20 <= 20 loads, then 20 <= 19 does not.
                    if (listFile.size <= fileSize) {

                        progressBar!!.visibility = View.VISIBLE
                        Glide.with(this@VideoExtractImage_NewActivity)

                                .load(Preferences.image).thumbnail(0.5f).into(ivPreviewImage!!)
                        // Placeholder item shown while loading. BitmapFactory.decodeFile returns
                        // null for it, so its cell binds an empty image.
                        file.add("null")

                        rcAdapter!!.notifyItemInserted(file.size - 1)


                        val handler = Handler()
                        // Runs 5000 ms later on this thread's looper, the main thread where scroll
                        // callbacks arrive.
                        handler.postDelayed({

                            file.removeAt(file.size - 1)
                            // After removeAt, file.size equals the index the placeholder had.
                            rcAdapter!!.notifyItemRemoved(file.size)
                            fileSize = framePaths.size - 1

                            if (resources.configuration.smallestScreenWidthDp >= 600) {
                                // Continues right after the first batch. For example, with 20
                                // frames on a phone, 0..8 were shown, then 9..19 are added, giving
                                // 20.
                                for (i in 13..fileSize) {
                                    file.add(framePaths[i])
                                }
                            } else {
                                for (i in 9..fileSize) {
                                    file.add(framePaths[i])
                                }

                            }
                            progressBar!!.visibility = View.GONE
                            rcAdapter!!.notifyDataSetChanged()

                            // Clears isLoading so scrolling can call onLoadMore again. That call
                            // now finds listFile.size > fileSize and shows the toast.
                            rcAdapter!!.setLoaded()
                        }, 5000)

                    } else {
                        Toast.makeText(this@VideoExtractImage_NewActivity, "Loading data completed", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        } else {
            // With 12 or fewer frames, all are shown at once and no load-more listener is set.
            progressBar!!.visibility = View.GONE
            rcAdapter = PreviewImageAdapter(rView!!, activity!!, framePaths)
            rView!!.adapter = rcAdapter

        }

    }

    /**
     * Binds each path to a decoded bitmap and lets a tap choose the preview. Its scroll listener
     * calls the load-more listener, gated by the activity's isLoading.
     */
    inner class PreviewImageAdapter
    (recyclerView: RecyclerView, context: Context, private val paths: ArrayList<String>) : RecyclerView.Adapter<PreviewImageAdapter.MyViewHolder>() {
        internal var context: Context
        private val VIEW_TYPE_ITEM = 0
        private var totalItemCount: Int = 0
        private var lastVisibleItem: Int = 0
        private var onLoadMoreListener: OnLoadMoreListener? = null


        init {
            this.context = context
            // findView sets this manager before extractImage builds the adapter.
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

            //Remember here you have to put LinearLayoutManager not the general layout manager.


            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = linearLayoutManager.getItemCount()
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                    // For example, with 13 items and item 8 last visible, 13 <= 8 + 5 triggers a
                    // load.
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener!!.onLoadMore()
                        }
                        isLoading = true
                    }
                }
            })
        }


        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivPhoto: ImageView

            init {
                ivPhoto = itemView.findViewById(R.id.ivPhoto)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            // getItemViewType is not overridden, so its default of 0 makes this branch the only
            // one taken.
            if (viewType == VIEW_TYPE_ITEM) {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_image_gallery, parent, false)

                return MyViewHolder(itemView)
            } else {

                throw NullPointerException()

            }

        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Decodes the full file on the main thread on each bind.
            val bitmap = BitmapFactory.decodeFile(paths[position])


            holder.ivPhoto.setImageBitmap(bitmap)
            // Until a frame of this list is picked, the first path is shown in the large preview
            // and stored as the image that Save passes on; a later bind keeps the picked frame.
            if (Preferences.image !in paths) {
                Glide.with(this@VideoExtractImage_NewActivity)
                        .load(paths[0]).thumbnail(0.5f).into(ivPreviewImage!!)
                Preferences.image = paths[0]
            }
            // position is captured at bind time and used when the item is tapped.
            holder.ivPhoto.setOnClickListener(object : View.OnClickListener {
                // Set listener on the item using the position
                override fun onClick(view: View?) {
                    // Save reads this value into the "saveImage" extra.
                    Preferences.image = paths[position]

                    Glide.with(this@VideoExtractImage_NewActivity)
                            .load(Preferences.image).thumbnail(0.5f).into(ivPreviewImage!!)


                }
            })

        }

        override fun getItemCount(): Int {
            return paths.size
        }

        fun setLoaded() {
            isLoading = false
        }

        fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
            this.onLoadMoreListener = mOnLoadMoreListener
        }
    }


    @SuppressLint("NewApi", "LongLogTag")
    fun findView() {
        ivPreviewImage = findViewById(R.id.ivPreviewImage)
        progressBar = findViewById(R.id.main_progress)
        rView = findViewById(R.id.recycler_view)
        ivBack = findViewById(R.id.ivBack)
        ivSave = findViewById(R.id.ivSave)
        rView!!.setHasFixedSize(true)
        // For Horizontal Scroll View
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rView!!.layoutManager = linearLayoutManager
        rView!!.itemAnimator = DefaultItemAnimator()
        // The frame folder comes from the FILEPATH extra. The video path and flag are only
        // forwarded by Save.
        videoPath = intent.getStringExtra("saveVideo")
        filePath = intent.getStringExtra(FILEPATH)
        videoFlag = intent.getStringExtra("video_flag")

        ivBack!!.setOnClickListener(this)
        ivSave!!.setOnClickListener(this)
    }


    /**
     * Opens the upload screen without calling super, so this activity is not finished.
     */
    override fun onBackPressed() {
        startActivity(Intent(activity, UploadVideo_NewActivity::class.java))
    }

    override fun onClick(v: View) {
        val intent: Intent
        when (v.id) {
            R.id.ivBack -> intent = Intent(activity, UploadVideo_NewActivity::class.java)
            R.id.ivSave -> {
                // Hands the video path, the chosen frame, the flag and a "Trimmer" marker to the
                // details screen.
                intent = Intent(activity, VideoDetails_NewActivity::class.java)
                intent.putExtra("video_screen", "Trimmer")
                intent.putExtra("saveVideo", videoPath)
                intent.putExtra("saveImage", Preferences.image)
                intent.putExtra("video_flag", videoFlag)
            }
            else -> return
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_extract_image)
        // activity is the context for the adapter and the intents, so it must be set before
        // findView() and extractImage().
        activity = this
        findView()
        extractImage()


    }


    /**
     * Home finishes this screen, and the call still falls through to super for its return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
