package com.dorvolor.docucam.customtrimmer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.dorvolor.docucam.interfaces.OnRangeSeekBarListener

/**
 * Bar with two thumbs over the length of a video: index 0 is the start, index 1 the end, each a
 * value from 0 to 100 percent. A value v sits at x = width * v / 100; a touch takes the nearest
 * thumb and drags it there.
 */
class RangeSeekBarView_New(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val thumbValues = floatArrayOf(0f, 100f)
    private var mListener: OnRangeSeekBarListener? = null
    private var mCurrentThumb = -1
    // Widest distance allowed between the two thumbs, in percent
    private var mMaxSpan = 100f
    private val mPaint = Paint()
    private val mThumbWidth = 12 * resources.displayMetrics.density

    fun setOnRangeSeekBarListener(listener: OnRangeSeekBarListener) {
        mListener = listener
    }

    /**
     * Puts the start thumb at 0 and the end thumb at maxSpan, the widest range allowed.
     */
    fun initThumbs(maxSpan: Float) {
        mMaxSpan = maxSpan
        thumbValues[0] = 0f
        thumbValues[1] = maxSpan
        mListener?.onCreate(this, 0, thumbValues[0])
        mListener?.onCreate(this, 1, thumbValues[1])
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        val value = (event.x * 100f / width).coerceIn(0f, 100f)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // On overlapping thumbs a touch left of them takes the start, otherwise the end
                mCurrentThumb = if (Math.abs(value - thumbValues[0]) < Math.abs(value - thumbValues[1]) || value < thumbValues[0]) 0 else 1
                mListener?.onSeekStart(this, mCurrentThumb, thumbValues[mCurrentThumb])
            }
            MotionEvent.ACTION_MOVE -> moveThumb(value)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mCurrentThumb < 0) return true
                moveThumb(value)
                mListener?.onSeekStop(this, mCurrentThumb, thumbValues[mCurrentThumb])
                mCurrentThumb = -1
            }
        }
        return true
    }

    private fun moveThumb(value: Float) {
        val index = mCurrentThumb
        if (index < 0) return
        // The start stays before the end and the range never grows wider than mMaxSpan
        thumbValues[index] = if (index == 0) value.coerceIn(maxOf(0f, thumbValues[1] - mMaxSpan), thumbValues[1])
        else value.coerceIn(thumbValues[0], minOf(100f, thumbValues[0] + mMaxSpan))
        mListener?.onSeek(this, index, thumbValues[index])
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val start = w * thumbValues[0] / 100
        val end = w * thumbValues[1] / 100
        mPaint.color = 0xFF424242.toInt()
        canvas.drawRect(0f, 0f, w, h, mPaint)
        // Selected range light blue, start thumb green, end thumb red
        mPaint.color = 0xFF90CAF9.toInt()
        canvas.drawRect(start, 0f, end, h, mPaint)
        mPaint.color = 0xFF2E7D32.toInt()
        val left = minOf(start, w - mThumbWidth)
        canvas.drawRect(left, 0f, left + mThumbWidth, h, mPaint)
        mPaint.color = 0xFFC62828.toInt()
        val right = maxOf(end, mThumbWidth)
        canvas.drawRect(right - mThumbWidth, 0f, right, h, mPaint)
    }
}
