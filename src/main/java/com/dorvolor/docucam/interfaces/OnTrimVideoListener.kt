package com.dorvolor.docucam.interfaces

import android.net.Uri

/**
 * Callbacks for video trimming events.
 */
interface OnTrimVideoListener {

    /**
     * Receives the Uri of the trimmed result.
     */
    fun getResult(uri: Uri)

    fun cancelAction()

    fun onError(message: String)

    fun onTrimStarted()
}
