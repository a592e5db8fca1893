/*
 * Sets a fixed font on a TextView. After the TextView super constructor has run, each constructor
 * applies the regular style named in typeFace.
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
class CustomRegularTextView_New : TextView {
    /**
     * Property initializers run before secondary constructor bodies, so the guard below always
     * sees this value.
     */
    internal var typeFace = Constants.textlato_regular

    constructor(context: Context) : super(context) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    @SuppressLint("Recycle")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            // The font is skipped in the layout editor preview and when the name is empty, leaving
            // the TextView's current font.
            setFont()

        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    private fun setFont() {
        // Replaces the inherited typeface with the result of Utils.SetCustomFont for the stored
        // name.
        typeface = Utils.SetCustomFont(typeFace, context)
    }

}
