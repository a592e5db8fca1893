/*
 * Runs one trim session in a single view. setVideoURI reads the length from the MP4 header and
 * places the range thumbs; the range bar's callbacks set mStartPosition and mEndPosition and seek
 * the player, and a main-looper runnable keeps playback inside that range. Save gives the range to
 * a background thread that crops every track with mp4parser and posts the result or the error back
 * on the main thread.
 */
package com.dorvolor.docucam.customtrimmer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import com.coremedia.iso.IsoFile
import com.dorvolor.docucam.R
import com.dorvolor.docucam.interfaces.OnK4LVideoListener
import com.dorvolor.docucam.interfaces.OnProgressVideoListener
import com.dorvolor.docucam.interfaces.OnRangeSeekBarListener
import com.dorvolor.docucam.interfaces.OnTrimVideoListener
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack

import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import java.util.LinkedList
import java.util.Locale

/**
 * Video trimmer view: shows the video (a tap plays or pauses it), a RangeSeekBarView_New for start
 * and end, a position bar and its own Cancel and Save buttons. The length is read from the MP4
 * itself; Save writes the selected range to a new MP4 in the cache folder on a background thread.
 */
class K4LVideoTrimmer_New(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    OnRangeSeekBarListener, OnProgressVideoListener, OnK4LVideoListener {

    /**
     * This block must run before the property initializers below, which run in declaration order
     * and look their views up in this layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true)
    }

    private val mVideoView = findViewById<VideoView>(R.id.trimVideoView)
    private val mTimeText = findViewById<TextView>(R.id.trimTimeText)
    private val mPositionBar = findViewById<ProgressBar>(R.id.trimPositionBar)
    private val mRangeSeekBar = findViewById<RangeSeekBarView_New>(R.id.trimRangeBar)
    private var mOnTrimVideoListener: OnTrimVideoListener? = null
    private var mSrc: String? = null
    // Lengths and positions in milliseconds; mMaxDuration 0 means no cap
    private var mDuration = 0L
    private var mMaxDuration = 0L
    var mStartPosition = 0L
        private set
    var mEndPosition = 0L
        private set
    private var mTrimThread: Thread? = null
    private var mDestroyed = false
    private val mHandler = Handler(Looper.getMainLooper())

    // While playing, reports the position every 100 ms
    private val mProgressRunnable: Runnable = object : Runnable {
        override fun run() {
            val time = mVideoView.currentPosition
            // For example, at 30000 of 120000 ms the scale is 25; a zero duration gives 0 rather
            // than dividing by zero.
            updateProgress(time, mDuration.toInt(), if (mDuration > 0) time * 100f / mDuration else 0f)
            if (mVideoView.isPlaying) mHandler.postDelayed(this, 100)
        }
    }

    init {
        mRangeSeekBar.setOnRangeSeekBarListener(this)
        mVideoView.setOnClickListener { if (mVideoView.isPlaying) pause() else play() }
        findViewById<View>(R.id.trimCancel).setOnClickListener { mOnTrimVideoListener?.cancelAction() }
        findViewById<View>(R.id.trimSave).setOnClickListener { saveVideo() }
    }

    fun setMaxDuration(maxDuration: Int) {
        mMaxDuration = maxDuration * 1000L
    }

    fun setOnTrimVideoListener(onTrimVideoListener: OnTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener
    }

    fun setVideoURI(videoURI: Uri) {
        mSrc = videoURI.path
        try {
            val isoFile = IsoFile(mSrc)
            val header = isoFile.movieBox.movieHeaderBox
            // The header duration is in timescale units: 90000 at timescale 600 gives 150000 ms.
            mDuration = header.duration * 1000 / header.timescale
            isoFile.close()
        } catch (e: Exception) {
            mOnTrimVideoListener?.onError("Could not read the video: $e")
            return
        }
        mVideoView.setVideoURI(videoURI)
        // Called directly, because the length already comes from the header and the thumbs need
        // not wait for the player.
        onVideoPrepared()
    }

    override fun onVideoPrepared() {
        mPositionBar.max = mDuration.toInt()
        // A cap shorter than the video limits the span: 30000 of 120000 ms gives 25 percent. No
        // cap (0), or a cap at or above the length, gives 100.
        mRangeSeekBar.initThumbs(if (mMaxDuration in 1 until mDuration) mMaxDuration * 100f / mDuration else 100f)
    }

    override fun onCreate(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float) {
        setPosition(index, value)
        mVideoView.seekTo(mStartPosition.toInt())
    }

    override fun onSeek(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float) {
        mVideoView.seekTo(setPosition(index, value).toInt())
    }

    private fun setPosition(index: Int, value: Float): Long {
        // Percent to milliseconds: 25 of 120000 ms gives 30000.
        val position = (mDuration * value / 100).toLong()
        if (index == 0) mStartPosition = position else mEndPosition = position
        mTimeText.text = String.format(Locale.US, "%s - %s (%s)", time(mStartPosition), time(mEndPosition), time(mEndPosition - mStartPosition))
        return position
    }

    override fun onSeekStart(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float) {
        pause()
    }

    override fun onSeekStop(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float) {
        mVideoView.seekTo(mStartPosition.toInt())
        // After a drag of either thumb, the player and the position bar return to the start thumb.
        mPositionBar.progress = mStartPosition.toInt()
    }

    override fun updateProgress(time: Int, max: Int, scale: Float) {
        mPositionBar.progress = time
        // Reaching the end thumb pauses and rewinds, so playback never runs past the range.
        if (time >= mEndPosition) {
            pause()
            mVideoView.seekTo(mStartPosition.toInt())
        }
    }

    private fun time(ms: Long): String {
        // Minutes:seconds.tenths, e.g. 75300 ms gives "1:15.3".
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10)
    }

    private fun play() {
        if (mVideoView.currentPosition < mStartPosition || mVideoView.currentPosition >= mEndPosition) mVideoView.seekTo(mStartPosition.toInt())
        mVideoView.start()
        mHandler.post(mProgressRunnable)
    }

    private fun pause() {
        mVideoView.pause()
        mHandler.removeCallbacks(mProgressRunnable)
    }

    private fun saveVideo() {
        if (mTrimThread?.isAlive == true) return
        pause()
        mOnTrimVideoListener?.onTrimStarted()
        // Copied on the main thread, so the trim uses the range as it was at the tap even if the
        // thumbs move afterwards.
        val src = mSrc
        val start = mStartPosition
        val end = mEndPosition
        mTrimThread = Thread {
            try {
                // The name follows the source, e.g. clip.mp4 gives trim_clip.mp4, so trimming the
                // same video again overwrites the earlier result.
                val dst = File(context.cacheDir, "trim_" + File(src!!).nameWithoutExtension + ".mp4")
                trim(src, dst, start, end)
                // Runs on the main thread and is dropped if destroy ran in the meantime.
                mHandler.post { if (!mDestroyed) mOnTrimVideoListener?.getResult(Uri.fromFile(dst)) }
            } catch (e: Exception) {
                mHandler.post { if (!mDestroyed) mOnTrimVideoListener?.onError("Trimming failed: $e") }
            }
        }
        mTrimThread!!.start()
    }

    /**
     * Copies the samples from startMs to endMs of every track of src into dst. A video track can only
     * begin on a sync (key) frame, so the start moves back to the last one at or before startMs.
     */
    private fun trim(src: String, dst: File, startMs: Long, endMs: Long) {
        val movie = MovieCreator.build(src)
        val tracks = movie.tracks
        movie.tracks = LinkedList<Track>()
        var start = startMs
        for (track in tracks) {
            // mp4parser gives null when the track has no sync table, meaning every sample is a
            // sync sample (audio, for example), so no track start moves.
            val syncSamples = track.syncSamples ?: continue
            val scale = track.trackMetaData.timescale
            var time = 0L
            for ((i, duration) in track.sampleDurations.withIndex()) {
                if (time * 1000 > startMs * scale) break
                // Sync sample numbers count from 1, hence i + 1. Times are compared as time*1000
                // against ms*timescale, so no division rounds.
                if (Arrays.binarySearch(syncSamples, i + 1L) >= 0) start = time * 1000 / scale
                time += duration
            }
        }
        for (track in tracks) {
            val scale = track.trackMetaData.timescale
            var time = 0L
            var from = 0L
            var to = 0L
            for (duration in track.sampleDurations) {
                // from counts the samples that begin before start, and to those that begin before
                // endMs; CroppedTrack keeps from up to but not including to. At timescale 30000
                // with 1000 per sample, start 2000 and end 5000 give 60 and 150: 90 samples, 3 s.
                if (time * 1000 < start * scale) from++
                if (time * 1000 < endMs * scale) to++
                time += duration
            }
            movie.addTrack(CroppedTrack(track, from, to))
        }
        FileOutputStream(dst).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
        // Closed only after writing, because the cropped tracks read their samples from these.
        for (track in tracks) track.close()
    }

    /**
     * Stops playback, the position updates and a running trim; no listener is called afterwards.
     */
    fun destroy() {
        mDestroyed = true
        mTrimThread?.interrupt()
        // Drops the pending progress runnable and any result or error that the trim thread has
        // posted.
        mHandler.removeCallbacksAndMessages(null)
        mVideoView.stopPlayback()
    }
}
