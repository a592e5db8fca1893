/*
 * Sets a fixed font on a TextView. Each constructor runs the TextView super constructor, then
 * applies the light style named in typeFace through setFont.
 */
package com.dorvolor.docucam.view.textview

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils

@SuppressLint("AppCompatCustomView")
class CustomLightTextView_New : TextView {
    /**
     * Only the constructors read this value, so assigning it afterwards does not change the
     * displayed font.
     */
    internal var typeFace = Constants.textlato_light

    constructor(context: Context) : super(context) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    @SuppressLint("Recycle")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            // Under the layout editor preview, or when TextUtils.isEmpty finds the name null or
            // zero length, the view keeps the font it already has.
            setFont()

        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    private fun setFont() {
        typeface = Utils.SetCustomFont(typeFace, context)
    }

}
