/*
 * Declares four callbacks for thumb events from a RangeSeekBarView_New. Each callback passes the
 * view, an Int thumb index and a Float value, so only the method called tells creation, seek
 * start, seek and seek stop apart.
 */
package com.dorvolor.docucam.interfaces

import com.dorvolor.docucam.customtrimmer.RangeSeekBarView_New

/**
 * Callbacks for thumb events of a [RangeSeekBarView_New].
 */
interface OnRangeSeekBarListener {
    fun onCreate(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float)

    fun onSeek(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float)

    fun onSeekStart(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float)

    fun onSeekStop(rangeSeekBarView: RangeSeekBarView_New, index: Int, value: Float)
}
