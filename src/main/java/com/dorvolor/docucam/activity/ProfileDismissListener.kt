/*
 * Dialog button handler that dismisses the clicked dialog, whichever button fired.
 */
package com.dorvolor.docucam.activity

import android.content.DialogInterface

class ProfileDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        dialog.dismiss()
    }

}
