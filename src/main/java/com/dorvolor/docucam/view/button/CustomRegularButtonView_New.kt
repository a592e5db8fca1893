/*
 * Sets a fixed font on a Button. Each of the three constructors calls the matching Button super
 * constructor, then applies the regular style named in typeFace.
 */
package com.dorvolor.docucam.view.button

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button

import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils

@SuppressLint("AppCompatCustomView")
class CustomRegularButtonView_New : Button {
    /**
     * Read only inside the constructors, so a later change to it leaves the font as it was.
     */
    internal var typeFace = Constants.textlato_regular

    constructor(context: Context) : super(context) {
        // isInEditMode is true in the layout editor preview, so the font is not loaded there, and
        // an empty name also skips it.
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    private fun setFont() {
        // Whatever Utils.SetCustomFont returns is assigned as-is to the inherited typeface
        // property.
        typeface = Utils.SetCustomFont(typeFace, context)
    }
}
