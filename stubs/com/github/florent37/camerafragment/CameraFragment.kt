// Stand-in for com.github.florent37.camerafragment's CameraFragment and CameraFragmentApi (library not served
// by Maven Central). A device stand-in: there is no camera to capture from, so the preview is a labelled black
// view and a "recording" is a real file dir + name + ".mp4" holding only an MP4 file-type box (no frames),
// whose duration ("MM:SS") is reported every second while it records and once more when it stops.
package com.github.florent37.camerafragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.florent37.camerafragment.configuration.Configuration
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentResultAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentStateAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentVideoRecordTextAdapter
import java.io.File
import java.util.Locale

interface CameraFragmentApi {
    fun takePhotoOrCaptureVideo(resultListener: CameraFragmentResultAdapter, directoryPath: String?, fileName: String?)
    fun toggleFlashMode()
    fun switchCameraTypeFrontBack()
    fun setStateListener(cameraFragmentStateListener: CameraFragmentStateAdapter)
    fun setControlsListener(cameraFragmentControlsListener: CameraFragmentControlsAdapter)
    fun setTextListener(cameraFragmentVideoRecordTextListener: CameraFragmentVideoRecordTextAdapter)
}

class CameraFragment : Fragment(), CameraFragmentApi {
    companion object {
        // Minimal ISO base media "ftyp" box: the file is typed as MP4 though no frame was captured.
        private val FILE_TYPE_BOX = byteArrayOf(0, 0, 0, 20) + "ftypisom".toByteArray() +
                byteArrayOf(0, 0, 2, 0) + "isom".toByteArray()

        fun newInstance(configuration: Configuration): CameraFragment {
            val fragment = CameraFragment()
            fragment.camera = configuration.camera
            fragment.mediaAction = configuration.mediaAction
            return fragment
        }
    }

    private var camera = Configuration.CAMERA_FACE_REAR
    private var mediaAction = Configuration.MEDIA_ACTION_VIDEO
    private var flashMode = 0 // 0 auto, 1 on, 2 off
    private var stateListener: CameraFragmentStateAdapter? = null
    private var controlsListener: CameraFragmentControlsAdapter? = null
    private var textListener: CameraFragmentVideoRecordTextAdapter? = null
    private var preview: TextView? = null
    private var outputFile: File? = null
    private var startedAt = 0L
    private val ticks = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            reportDuration()
            ticks.postDelayed(this, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        preview = TextView(inflater.context)
        preview!!.gravity = Gravity.CENTER
        preview!!.setTextColor(Color.WHITE)
        preview!!.setBackgroundColor(Color.BLACK)
        showCamera()
        return preview!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mediaAction == Configuration.MEDIA_ACTION_VIDEO) stateListener?.onCameraSetupForVideo()
        showFlash()
    }

    override fun onDestroy() {
        // The camera is released with its fragment: a recording left running stops counting.
        ticks.removeCallbacks(tick)
        super.onDestroy()
    }

    /**
     * Whatever media action the configuration sets, this stub only starts or stops a video
     * recording and never takes a photo, whereas the library takes a photo when the fragment is
     * set up for photos; each call switches between the two branches by whether outputFile is set.
     */
    override fun takePhotoOrCaptureVideo(resultListener: CameraFragmentResultAdapter, directoryPath: String?, fileName: String?) {
        val file = outputFile
        if (file == null) {
            File(directoryPath).mkdirs()
            val started = File(directoryPath + fileName + ".mp4")
            started.writeBytes(FILE_TYPE_BOX)
            outputFile = started
            startedAt = SystemClock.uptimeMillis()
            stateListener?.onStartVideoRecord(started)
            stateListener?.onRecordStateVideoInProgress()
            controlsListener?.allowCameraSwitching(false)
            textListener?.setRecordDurationTextVisible(true)
            tick.run()
        } else {
            ticks.removeCallbacks(tick)
            reportDuration()
            outputFile = null
            stateListener?.onStopVideoRecord()
            stateListener?.onRecordStateVideoReadyForRecord()
            controlsListener?.allowCameraSwitching(true)
            resultListener.onVideoRecorded(file.path)
        }
    }

    override fun toggleFlashMode() {
        // Steps auto, on, off and back to auto, which only changes the callback sent to the state
        // listener, since no flash is driven.
        flashMode = (flashMode + 1) % 3
        showFlash()
    }

    override fun switchCameraTypeFrontBack() {
        camera = if (camera == Configuration.CAMERA_FACE_FRONT) Configuration.CAMERA_FACE_REAR else Configuration.CAMERA_FACE_FRONT
        showCamera()
    }

    override fun setStateListener(cameraFragmentStateListener: CameraFragmentStateAdapter) {
        stateListener = cameraFragmentStateListener
    }

    override fun setControlsListener(cameraFragmentControlsListener: CameraFragmentControlsAdapter) {
        controlsListener = cameraFragmentControlsListener
    }

    override fun setTextListener(cameraFragmentVideoRecordTextListener: CameraFragmentVideoRecordTextAdapter) {
        textListener = cameraFragmentVideoRecordTextListener
    }

    private fun reportDuration() {
        val seconds = (SystemClock.uptimeMillis() - startedAt) / 1000
        textListener?.setRecordDurationText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60))
    }

    private fun showFlash() {
        when (flashMode) {
            0 -> stateListener?.onFlashAuto()
            1 -> stateListener?.onFlashOn()
            else -> stateListener?.onFlashOff()
        }
    }

    private fun showCamera() {
        preview?.text = if (camera == Configuration.CAMERA_FACE_FRONT) "FRONT CAMERA" else "REAR CAMERA"
    }
}
