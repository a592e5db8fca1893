// Stand-in for com.github.florent37.camerafragment's listener adapters (library not served by Maven Central):
// empty callbacks that CameraScreen_NewActivity overrides and the CameraFragment stand-in calls.
package com.github.florent37.camerafragment.listeners

import java.io.File

abstract class CameraFragmentResultAdapter {
    open fun onVideoRecorded(filePath: String?) {}
}

abstract class CameraFragmentStateAdapter {
    open fun onCameraSetupForVideo() {}
    open fun onFlashAuto() {}
    open fun onFlashOn() {}
    open fun onFlashOff() {}
    open fun onRecordStateVideoReadyForRecord() {}
    open fun onRecordStateVideoInProgress() {}
    open fun onStartVideoRecord(outputFile: File?) {}
    open fun onStopVideoRecord() {}
    open fun shouldRotateControls(degrees: Int) {}
}

abstract class CameraFragmentControlsAdapter {
    open fun allowCameraSwitching(allow: Boolean) {}
    open fun allowRecord(allow: Boolean) {}
    open fun setMediaActionSwitchVisible(visible: Boolean) {}
    open fun lockControls() {}
    open fun unLockControls() {}
}

abstract class CameraFragmentVideoRecordTextAdapter {
    open fun setRecordSizeText(size: Long, text: String?) {}
    open fun setRecordSizeTextVisible(visible: Boolean) {}
    open fun setRecordDurationText(text: String?) {}
    open fun setRecordDurationTextVisible(visible: Boolean) {}
}
