/*
 * Sets a fixed font on a TextView. Each constructor runs the TextView super constructor, then
 * applies the semibold style named in typeFace, except in the editor preview.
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
class CustomSemiBoldTextView_new : TextView {
    /**
     * Read only during construction, so reassigning it later leaves the font unchanged.
     */
    internal var typeFace = Constants.textlato_semibold

    constructor(context:Context) : super(context) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()
        }
    }

   constructor(context:Context, attrs: AttributeSet) : super(context, attrs){
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()
        }
    }

    constructor(context:Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()
        }
    }

    private fun setFont() {
        // Assigns the result of Utils.SetCustomFont straight to the inherited typeface property.
        typeface = Utils.SetCustomFont(typeFace, context)
    }
}
