package com.dorvolor.docucam.interfaces

/**
 * Callback invoked when the video progress changes.
 */
interface OnProgressVideoListener {
    /**
     * Reports the current position against the maximum, together with a scale factor.
     */
    fun updateProgress(time: Int, max: Int, scale: Float)
}
