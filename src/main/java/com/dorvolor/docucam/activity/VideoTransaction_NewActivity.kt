/*
 * Shows a two-tab screen that swaps a shared-video or suggested-video fragment into one container
 * and sends the search box's text to whichever fragment is showing. The flag field links the two
 * paths: onClick sets it when a tab is pressed, and the text watcher reads it to decide which
 * fragment type to cast and filter. findView needs the layout already set, so onCreate calls
 * setContentView before it. The screen opens on the shared tab, with flag at 0.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dorvolor.docucam.R
import com.dorvolor.docucam.fragment.VideoShared_NewFragment
import com.dorvolor.docucam.fragment.VideoSuggested_NewFragment

class VideoTransaction_NewActivity : BaseNewActivity(), View.OnClickListener {

    private val TAG: String = "VideoTransactionActivity"
    private lateinit var activity: Activity
    private var tvShared: TextView? = null
    private var tvSuggested: TextView? = null
    private var ivBack: ImageView? = null
    private var ivShared: ImageView? = null
    private var ivSuggested: ImageView? = null
    private var ivUnselect: ImageView? = null
    private var ivSelect: ImageView? = null
    private var edtSearch: EditText? = null
    private var fl_container: FrameLayout? = null
    /**
     * Selected tab: 0 means shared and 1 means suggested. The search watcher reads it, so it must
     * always match the fragment type in fl_container.
     */
    private var flag: Int = 0

    @SuppressLint("ResourceAsColor")
    fun findView() {
        tvShared = findViewById(R.id.tvShared)
        tvSuggested = findViewById(R.id.tvSuggested)
        ivBack = findViewById(R.id.ivBack)
        ivShared = findViewById(R.id.ivShared)
        ivSuggested = findViewById(R.id.ivSuggested)
        fl_container = findViewById(R.id.fl_container)
        edtSearch = findViewById(R.id.edtSearch)

        tvSuggested!!.setOnClickListener(this)
        tvShared!!.setOnClickListener(this)
        ivBack!!.setOnClickListener(this)

        tvShared!!.setTextColor(resources.getColor(R.color.colorWhite))
        tvSuggested!!.setTextColor(resources.getColor(R.color.colorAccent))
        tvSuggested!!.setBackgroundResource(R.drawable.suggested_white_transaction)
        tvShared!!.setBackgroundResource(R.drawable.shared_transaction)
        ivSuggested!!.visibility = View.GONE
        ivShared!!.visibility = View.VISIBLE

        var fragment: Fragment = VideoShared_NewFragment()
        // This first page is the shared fragment because flag is still 0 here. If either one
        // changes, the other must change with it, or the casts in the watcher fail.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()

        edtSearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

                // Forward the search text to the fragment of the selected tab
                if (flag == 1) {
                    // The cast to VideoSuggested_NewFragment is only right while flag is 1. A
                    // mismatch between flag and the container's fragment would throw a
                    // ClassCastException.
                    val page: VideoSuggested_NewFragment = supportFragmentManager.findFragmentById(R.id.fl_container) as VideoSuggested_NewFragment
                    page.filter(editable.toString())
                } else {
                    val page: VideoShared_NewFragment = supportFragmentManager.findFragmentById(R.id.fl_container) as VideoShared_NewFragment
                    page.filter(editable.toString())
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    @SuppressLint("ResourceAsColor", "LongLogTag", "NewApi")
    override fun onClick(v: View) {
        var fragment: Fragment? = null
        when (v.id) {

            R.id.tvSuggested -> {
                // The text is cleared before flag changes. The watcher that fires here therefore
                // still casts to the type of the fragment being replaced, and the new fragment
                // starts with no search text.
                edtSearch!!.setText("")
                flag = 1
                Log.e(TAG, "tvsuggested clicked")
                tvSuggested!!.setTextColor(resources.getColor(R.color.colorWhite))
                tvShared!!.setTextColor(resources.getColor(R.color.colorAccent))
                tvShared!!.setBackgroundResource(R.drawable.shared_white_transaction)
                tvSuggested!!.setBackgroundResource(R.drawable.suggested_transaction)
                ivShared!!.visibility = View.GONE
                ivSuggested!!.visibility = View.VISIBLE
                fragment = VideoSuggested_NewFragment()
            }

            R.id.tvShared -> {
                edtSearch!!.setText("")
                flag = 0
                Log.e(TAG, "tvshared clicked")
                tvShared!!.setTextColor(resources.getColor(R.color.colorWhite))
                tvSuggested!!.setTextColor(resources.getColor(R.color.colorAccent))
                tvSuggested!!.setBackgroundResource(R.drawable.suggested_white_transaction)
                tvShared!!.setBackgroundResource(R.drawable.shared_transaction)
                ivSuggested!!.visibility = View.GONE
                ivShared!!.visibility = View.VISIBLE
                fragment = VideoShared_NewFragment()
            }

            R.id.ivBack -> {
                finish()
            }
        }
        // fragment stays null for ivBack, so pressing back only finishes the activity and runs no
        // transaction.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_transactions)
        activity = this
        findView()
    }
}
