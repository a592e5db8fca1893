/*
 * Shows a picked video with a trimming timeline, then turns the trimmer's output into either a
 * saved thumbnail that opens a details screen, or one-frame-per-second JPEGs from ffmpeg that open
 * an image-extraction screen. onCreate reads the "from", "selectedVideo" and "videoFlag" extras,
 * and findView wires the views, starts loading the ffmpeg binary and sets the trimmer's maximum
 * length from the video's duration and the plan state. The trimmer reports back through
 * OnTrimVideoListener: onTrimStarted shows the progress dialog, getResult stores the output path
 * in video and calls extractImagesVideo, and cancelAction and onError close the dialog. Which
 * route extractImagesVideo takes depends on the Android version, videoFlag and the "from" extra.
 * Thumbnails are written through the shared companion field thumbImage before their path is passed
 * on.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.FileUtils
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.customtrimmer.K4LVideoTrimmer_New
import com.dorvolor.docucam.interfaces.OnTrimVideoListener

import java.io.File
import java.io.FileOutputStream

import org.florescu.android.rangeseekbar.RangeSeekBar

class Trimmer_NewActivity : AppCompatActivity(), OnTrimVideoListener {

    /**
     * Created in loadFFMpegBinary, which findView calls; execFFmpegBinary dereferences it with !!,
     * so findView must have run first.
     */
    private var ffmpeg: FFmpeg? = null
    private var mVideoTrimmer: K4LVideoTrimmer_New? = null
    private var selectedVideoUri: Uri? = null
    /**
     * Set twice in extractImagesVideo, first to the resolved path of selectedVideoUri and then to
     * the new cache folder's path, which is what the extraction screen receives under FILEPATH.
     */
    private var file: String? = null
    private var from: String? = null
    /**
     * Whole seconds of the video plus one, set in findView and used as the trimmer's maximum
     * unless the 60-second cap applies.
     */
    private var totSec: Long = 0
    private var videoView: VideoView? = null
    private var rangeSeekBar: RangeSeekBar<*>? = null
    private var progressDialog: ProgressDialog? = null
    private var r: Runnable? = null
    private var realPathFromURI: String? = null
    /**
     * Holds the name part of the trimmed file's path, the text after its last slash.
     */
    private var newFile: String? = null
    /**
     * From the "videoFlag" extra: "0" caps trimming at 60 seconds when no plan is active, and
     * whether it is empty chooses the thumbnail source in extractImagesVideo.
     */
    private var videoFlag: String? = null
    /**
     * Path of the trimmed output, filled in by getResult; empty until the trimmer reports a
     * result.
     */
    private var video: String? = ""

    /**
     * The dialog actually shown during trimming and ffmpeg work; progressDialog above is only
     * built.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * The "selectedVideo" extra, used as the metadata source, playback URI, thumbnail source and
     * ffmpeg input.
     */
    private var path: String? = null

    internal var activity: Activity? = null

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_trimmer)
        // activity is this instance, the context of the toasts, thumbnails and intents below.
        activity = this


        if (intent != null) {
            from = intent.getStringExtra("from")
            path = intent.getStringExtra("selectedVideo")
            videoFlag = intent.getStringExtra("videoFlag")
        }

        selectedVideoUri = Uri.parse(path)
        Log.e(TAG, ":::>>>from: $from")
        Log.e(TAG, ":::>>>>path: $path<<>>videoFlag: $videoFlag<<>>selectedVideoUri: $selectedVideoUri")

        // Runs after the extras are read because it depends on path and videoFlag.
        findView()
    }

    fun findView() {
        videoView = findViewById(R.id.videoView)
        rangeSeekBar = findViewById(R.id.rangeSeekBar)

        // Hidden and disabled, so the range is chosen on the timeline view; getResult still reads
        // its selected values, but only for logging.
        rangeSeekBar!!.visibility = View.GONE
        progressDialog = ProgressDialog(this)
        progressDialog!!.setTitle(null)
        progressDialog!!.setCancelable(false)
        rangeSeekBar!!.isEnabled = false


        Log.e(TAG, ":::>>>findviewbyid....")
        // Requested here so the binary is loaded before any trim result can reach
        // execFFmpegBinary.
        loadFFMpegBinary()
        Log.e(TAG, ":::>>>findviewbyid entered....")

        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView!!.setMediaController(mediaController)
        videoView!!.setVideoURI(Uri.parse(path))
        videoView!!.requestFocus()


        // Non-cancelable, so the user waits until getResult, cancelAction, onError or the ffmpeg
        // onFinish closes it.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setMessage(getString(R.string.trimming_progress))

        mVideoTrimmer = findViewById(R.id.timeLine)

        if (mVideoTrimmer != null) {
            Log.e(TAG, ":::>>>mVideoTrimmer != null....")
            if (path != null) {
                try {
                    Log.e(TAG, ":::>>>path != null....")

                    val retriever = MediaMetadataRetriever()
                    // A failure here, or a null duration reaching toLong below, is caught and
                    // reported through onError.
                    retriever.setDataSource(path)
                    val duration =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                    Log.e("Time in second>>>>", "::>>$duration")

                    // Split the duration (ms) into hours, minutes and seconds
                    val timeInSeconds = duration.toLong() / 1000

                    val hours = timeInSeconds / 3600
                    val hoursInSeconds = hours * 3600
                    val secondsLeft = timeInSeconds - hoursInSeconds
                    val minutes = secondsLeft / 60
                    val minutesInSeconds = 60 * minutes
                    val seconds = timeInSeconds - (hoursInSeconds + minutesInSeconds)

                    // The three parts add back up to timeInSeconds, so totSec is the truncated
                    // seconds plus one; e.g. 3725400 ms gives 1 h (3600), 2 min (120) and 5 s, so
                    // totSec is 3726.
                    totSec = seconds + minutesInSeconds + hoursInSeconds + 1L

                    Log.e("Time in second", "::>>" + Preferences.planActive)
                    // With no active plan ("0"), videoFlag "0" limits the selection to 60 seconds;
                    // any other flag, and any active plan, allow the full length.
                    if (Preferences.planActive == "0") {

                        if (videoFlag == "0") {
                            mVideoTrimmer!!.setMaxDuration(60)
                        }else{
                            mVideoTrimmer!!.setMaxDuration(totSec.toInt())
                        }

                    } else{
                        Log.e(TAG, "else enter....Preferences.planActive == 0")
                        Log.e("Time in second", "::>>$minutes, $minutesInSeconds, $hoursInSeconds, ::::: $totSec$totSec")
                        mVideoTrimmer!!.setMaxDuration(totSec.toInt())
                    }
                    // Registers this activity so the listener methods below receive the trimmer's
                    // events.
                    mVideoTrimmer!!.setOnTrimVideoListener(this)
                    val uri  = Uri.parse(path)
                    mVideoTrimmer!!.setVideoURI(uri)

                } catch (e: Exception) {
                    e.printStackTrace()
                    // mProgressDialog already exists at this point, so onError's cancel call has a
                    // dialog to work on.
                    onError("Could not read the video: $e")
                }

            } else {
                Log.e(TAG, "EXception no controlada : ")
            }
        }
    }

    /**
     * Reuses an existing FFmpeg instance and asks it to load its binary; only failures change what
     * the user sees.
     */
    private fun loadFFMpegBinary() {
        try {
            Log.e(TAG, ":::>>>loadFFMpegBinary....")
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this)
            }
            ffmpeg!!.loadBinary(object : LoadBinaryResponseHandler() {
                // A load failure and FFmpegNotSupportedException both lead to a dialog that
                // finishes the activity; any other exception is only logged.
                override fun onFailure() {
                    Log.e(TAG, ":::>>>showUnsupportedExceptionDialog....")
                    showUnsupportedExceptionDialog()
                }

                override fun onSuccess() {
                    Log.e(TAG, "ffmpeg : correct Loaded...")
                }
            })
        } catch (e: FFmpegNotSupportedException) {
            showUnsupportedExceptionDialog()
        } catch (e: Exception) {
            Log.d(TAG, "EXception no controlada : $e")
        }

    }

    /**
     * The last thumbnail made by extractImagesVideo, kept until persistImage writes it.
     */
    internal var bmThumbnail: Bitmap? = null

    /**
     * Writes the bitmap as a quality-100 JPEG to a path formed by appending ".jpg" to filesDir's
     * path, and stores that File in thumbImage; every call uses the same path, so each new
     * thumbnail overwrites the last one.
     */
    private fun persistImage(bitmap: Bitmap) {
        try {
            val thumbPath = DocucamApplication.getAppContext().filesDir.toString() + ".jpg"

            thumbImage = File(thumbPath)
            Log.e(TAG, "::>>>persistImage: $thumbImage")
            val os = FileOutputStream(thumbImage!!)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Because the dialog can't be cancelled, pressing OK is the only way out, and it finishes the
     * activity.
     */
    private fun showUnsupportedExceptionDialog() {
        AlertDialog.Builder(this@Trimmer_NewActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finish()
                    }
                })
                .create()
                .show()
    }

    /**
     * Paired with getResult, cancelAction and onError, each of which closes this dialog.
     */
    override fun onTrimStarted() {
        mProgressDialog!!.show()
        Log.e(TAG, "::>>>onTrimStated....")
    }

    /**
     * Cancels the dialog first, then posts the rest to the UI thread, since extractImagesVideo
     * starts activities and touches views.
     */
    override fun getResult(uri: Uri) {
        mProgressDialog!!.cancel()
        runOnUiThread {
            Log.e(TAG, "::>>>getResult....$uri")

            video = uri.path
            // The trimmer's range in ms is multiplied by 10 here and divided by 10000 when the
            // ffmpeg command is built, so whole seconds reach "-ss" and "-t", e.g. a range of 5000
            // to 20000 ms gives "-ss 5 -t 15".
            extractImagesVideo(
                (mVideoTrimmer!!.mStartPosition * 10).toInt(),
                (mVideoTrimmer!!.mEndPosition * 10).toInt())
            // The seek bar is hidden, so these values are only logged.
            Log.e(TAG, "starting value: ${rangeSeekBar!!.selectedMinValue.toInt()}")
            Log.e(TAG, "Max value value: ${rangeSeekBar!!.selectedMaxValue.toInt()}")
        }
    }

    /**
     * Releases the trimmer through destroy and closes the screen without producing a result.
     */
    override fun cancelAction() {
        Log.e(TAG, "::>>>cancelAction...")
        mProgressDialog!!.cancel()
        mVideoTrimmer!!.destroy()
        finish()
    }

    /**
     * Closes the dialog and shows the message as a short toast on the UI thread.
     */
    override fun onError(message: String) {
        Log.e(TAG, "::>>>onError....")
        mProgressDialog!!.cancel()

        runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * On Android 10 and up it always saves a thumbnail and opens the details screen, using the
     * original path when videoFlag is empty and the trimmed file otherwise. On Android 9 a
     * non-empty flag gives a thumbnail of the trimmed file, an empty flag from "Dropbox" runs
     * ffmpeg, and an empty flag from anywhere else gives a thumbnail of the original. Below
     * Android 9 it always runs ffmpeg.
     */
    @SuppressLint("NewApi")
    fun extractImagesVideo(startMs: Int, endMs: Int) {
        Log.e(TAG, "::>>>extractImagesVideo....")
        val directory = baseContext.cacheDir

        file = FileUtils.getPath(this, selectedVideoUri)
        Log.e(TAG, "selecrUri: ${selectedVideoUri!!}")
        // Pick the first cache folder name that is not taken yet
        var dir = File(directory, "VideoEditor")
        var i = 0
        // For example, if VideoEditor and VideoEditor1 both exist, the loop stops at VideoEditor2.
        while (dir.exists()) {
            i++
            dir = File(directory, "VideoEditor$i")
        }
        dir.mkdir()
        file = dir.absolutePath
        val dst =
            File(dir, "extract_picture" + "%5d" + ".jpg")
        Log.e(TAG, "startTrim: src: ${path!!}")
        Log.e(TAG, "startTrim: dest: " + dst.absolutePath)

        try {
            val imgPath: String

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ApplicationHelper.isEmpty(videoFlag)) {
                    Log.e(TAG, ":::>>>if enter....")
                    bmThumbnail = ApplicationHelper.getThumbFromVideo(activity, path)
                    persistImage(bmThumbnail!!)
                    imgPath = thumbImage.toString()
                    Log.e(TAG, ":::>>>>video: $video<<>>imgpath: $imgPath")
               } else {
                    newFile = video!!.substring(video!!.lastIndexOf("/")+1)
                    // The Size overload needs API 29, which this branch guarantees; the NewApi
                    // suppression on the method covers the lint check.
                    bmThumbnail = ThumbnailUtils.createVideoThumbnail(File(video!!), Size(100, 100), CancellationSignal())
                    persistImage(bmThumbnail!!)
                    imgPath = thumbImage.toString()
                    Log.e(TAG, ":::>>>>video: $video<<>>imgpath: $imgPath")

                }

             } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    if (!ApplicationHelper.isEmpty(videoFlag)) {
                        Log.e(TAG, ":::>>>else if..if enter....")
                        newFile = video!!.substring(video!!.lastIndexOf("/")+1)

                        val file = File(video!!)
                        Log.e(TAG, ":::>>>>videooo: $video")
                        // On Android 9 the path-and-kind overload is used instead, giving a
                        // MICRO_KIND thumbnail.
                        bmThumbnail = ThumbnailUtils.createVideoThumbnail(video!!, MediaStore.Video.Thumbnails.MICRO_KIND)
                        Log.e(TAG, "::>>bmThumbnail: ${bmThumbnail!!}")
                        persistImage(bmThumbnail!!)
                         imgPath = thumbImage.toString()

                        Log.e(TAG, ":::>>>>video: $video<<>>imgpath: $imgPath")
                    } else {
                        if (from == "Dropbox") {
                            Log.e(TAG, "::>>>if (from.equals(Dropbox)) {")
                            // -an drops audio, -r 1 keeps one frame per second, and -ss and -t
                            // give the start and length in whole seconds; -y lets ffmpeg overwrite
                            // existing output.
                            val complexCommand = arrayOf(
                                "-y",
                                "-i",
                                path!!,
                                "-an",
                                "-r",
                                "1",
                                "-ss",
                                "" + startMs / 10000,
                                "-t",
                                "" + (endMs - startMs) / 10000,
                                dst.absolutePath
                            )
                            execFFmpegBinary(complexCommand)
                            // Returns without calling gotoIntent; the next screen is opened by the
                            // ffmpeg onSuccess callback.
                            return
                        }
                        Log.e(TAG, ":::>>>else if..else enter....")
                        bmThumbnail = ApplicationHelper.getThumbFromVideo(activity, path)
                        persistImage(bmThumbnail!!)
                        imgPath = thumbImage.toString()
                        Log.e(TAG, ":::>>>>video: $video<<>>imgpath: $imgPath")
                    }
                } else{
                        Log.e(TAG, ":::>>>else enter....")
                        // The same frame-extraction command as the Dropbox case, used for every
                        // version below Android 9.
                        val complexCommand = arrayOf(
                            "-y",
                            "-i",
                            path!!,
                            "-an",
                            "-r",
                            "1",
                            "-ss",
                            "" + startMs / 10000,
                            "-t",
                            "" + (endMs - startMs) / 10000,
                            dst.absolutePath
                        )
                        execFFmpegBinary(complexCommand)
                        return

                }
            // Reached only from the thumbnail branches, each of which assigns imgPath.
            gotoIntent(imgPath)

        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a !! on a null value, ends up as a toast through onError.
            onError(e.toString())
        }

    }

    /**
     * Passes the trimmed video, the original path, the thumbnail path and the flag to
     * VideoDetails_NewActivity; this activity stays on the back stack.
     */
    private fun gotoIntent(image_path: String) {

        val intent = Intent(activity, VideoDetails_NewActivity::class.java)
        intent.putExtra("video_screen", "Trimmer")
        intent.putExtra("saveVideo", video)
        intent.putExtra("videoPath", path)
        intent.putExtra("saveImage", image_path)
        intent.putExtra("video_flag", videoFlag)

        startActivity(intent)


    }

    /**
     * Runs the command and opens VideoExtractImage_NewActivity only on success; if another command
     * is already running, the exception is only logged and no screen opens.
     */
    private fun execFFmpegBinary(command: Array<String>) {
        try {
            Log.e(TAG, "::>>>execFFmpegBinary...")

            ffmpeg!!.execute(command, object : ExecuteBinaryResponseHandler() {
                // Only logs; the dialog is still closed by onFinish.
                override fun onFailure(s: String?) {

                    Log.d(TAG, "FAILED with output : ${s!!}")

                }

                // Sends the frame folder held in file under FILEPATH, together with the trimmed
                // video path and the flag.
                override fun onSuccess(s: String?) {

                    Log.e(TAG, "SUCCESS with output : ${s!!}")


                    val intent = Intent(this@Trimmer_NewActivity, VideoExtractImage_NewActivity::class.java)
                    Log.e(TAG, "::>>>>onclick to VideoDetailsActivity")
                    intent.putExtra("video_screen", "Trimmer")
                    intent.putExtra("saveVideo", video)
                    intent.putExtra("video_flag", videoFlag)
                    intent.putExtra(FILEPATH, file)
                    Log.e("filepath", file)
                    startActivity(intent)
                }

                override fun onProgress(s: String?) {
                    Log.d(TAG, "Started command : ffmpeg $command")
                    Log.d(TAG, "progress : ${s!!}")

                }

                override fun onStart() {
                    Log.d(TAG, "Started command : ffmpeg $command")
                    // Replaces the trimming message, so every later show of this dialog says
                    // "Processing...".
                    mProgressDialog!!.setMessage("Processing...")
                    mProgressDialog!!.show()

                }

                override fun onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg $command")
                    // Dismisses the dialog shown in onStart, whether the command succeeded or
                    // failed.
                    mProgressDialog!!.dismiss()
                }
            })
        } catch (e: FFmpegCommandAlreadyRunningException) {
            e.printStackTrace()
            Log.e(TAG, ":::>>>>e: ${e.printStackTrace()}")

        }

    }

    companion object {
        /**
         * Kept in the companion object, so all instances of this activity share one value, set by
         * persistImage.
         */
        private var thumbImage: File? = null
        private val TAG = "TrimmerActivity"
        /**
         * Extra key under which the extraction screen receives the frame folder.
         */
        private val FILEPATH = "filepath"
    }
}
