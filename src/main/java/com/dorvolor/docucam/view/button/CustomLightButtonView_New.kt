/*
 * Sets a fixed font on a TextView. Each constructor first runs the matching TextView super
 * constructor, then calls setFont with the style name in typeFace.
 */
package com.dorvolor.docucam.view.button

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Utils

@SuppressLint("AppCompatCustomView")
class CustomLightButtonView_New : TextView {
    /**
     * Set before any constructor body runs. Changing it after construction has no effect, because
     * only the constructors call setFont.
     */
    internal var typeFace = Constants.textlato_light

    constructor(context: Context) : super(context) {
        // Skipped in the layout editor preview (isInEditMode) and when TextUtils.isEmpty reports
        // the name as null or zero length.
        if (!isInEditMode && !TextUtils.isEmpty(typeFace)) {
            setFont()

        }
    }

    @SuppressLint("Recycle")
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
        typeface = Utils.SetCustomFont(typeFace, context)
    }
}
