// Stand-ins for com.github.florent37.camerafragment's widgets (library not served by Maven Central):
// plain views usable from layout XML; each state is a word on a solid colour instead of the library's art.
package com.github.florent37.camerafragment.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class CameraSwitchView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    /**
     * Gets no icon or state of its own, only a dark grey box, while the library's view shows a
     * camera icon.
     */
    init {
        setBackgroundColor(Color.DKGRAY)
        contentDescription = "Switch camera"
    }
}

private fun TextView.show(word: String, colour: Int) {
    text = word
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(colour)
}

@SuppressLint("AppCompatCustomView")
class FlashSwitchView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        displayFlashAuto()
    }

    fun displayFlashAuto() = show("FLASH AUTO", Color.rgb(0x1E, 0x88, 0xE5))
    fun displayFlashOn() = show("FLASH ON", Color.rgb(0xEF, 0x6C, 0x00))
    fun displayFlashOff() = show("FLASH OFF", Color.GRAY)
}

@SuppressLint("AppCompatCustomView")
class RecordButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    interface RecordButtonListener {
        fun onRecordButtonClicked()
    }

    private var listener: RecordButtonListener? = null

    init {
        displayVideoRecordStateReady()
        setOnClickListener { listener?.onRecordButtonClicked() }
    }

    fun setRecordButtonListener(listener: RecordButtonListener) {
        this.listener = listener
    }

    fun displayVideoRecordStateReady() = show("REC", Color.rgb(0xD3, 0x2F, 0x2F))
    fun displayVideoRecordStateInProgress() = show("STOP", Color.BLACK)
}
