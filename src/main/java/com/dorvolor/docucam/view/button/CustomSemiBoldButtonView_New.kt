/*
 * Sets a fixed font on a Button. After the Button super constructor has run, each constructor
 * applies the semibold style named in typeFace.
 */
package com.dorvolor.docucam.view.button

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button

import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils

class CustomSemiBoldButtonView_New : Button {
    /**
     * Initialized before the constructor bodies check it. Changing it after construction does not
     * reload the font.
     */
    internal var typeFace = Constants.textlato_semibold

    constructor(context: Context) : super(context) {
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
        // Each constructor has the same guard: no font in the editor preview or when the name is
        // null or empty.
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    private fun setFont() {
        typeface = Utils.SetCustomFont(typeFace, context)
    }
}
