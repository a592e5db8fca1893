package com.dorvolor.docucam.interfaces

/**
 * Callback invoked when the video has been prepared.
 */
interface OnK4LVideoListener {
    /**
     * Fired once the video is ready; no arguments are passed back.
     */
    fun onVideoPrepared()
}
