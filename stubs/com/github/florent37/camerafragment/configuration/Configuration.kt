// Stand-in for com.github.florent37.camerafragment's Configuration (library not served by Maven Central):
// only the builder calls CameraScreen_NewActivity makes, keeping the camera face and media action it sets.
package com.github.florent37.camerafragment.configuration

class Configuration private constructor(val camera: Int, val mediaAction: Int) {

    class Builder {
        private var camera = CAMERA_FACE_REAR
        private var mediaAction = MEDIA_ACTION_VIDEO

        fun setCamera(camera: Int): Builder {
            this.camera = camera
            return this
        }

        fun setMediaAction(mediaAction: Int): Builder {
            this.mediaAction = mediaAction
            return this
        }

        fun build() = Configuration(camera, mediaAction)
    }

    companion object {
        // The app picks the rear camera (CAMERA_FACE_REAR) and video (MEDIA_ACTION_VIDEO).
        const val CAMERA_FACE_FRONT = 6
        const val CAMERA_FACE_REAR = 7
        const val MEDIA_ACTION_VIDEO = 100
    }
}
