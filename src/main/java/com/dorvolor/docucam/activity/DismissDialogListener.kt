/*
 * Shared dialog button listener that dismisses the dialog for any button pressed. A null dialog
 * throws.
 */
package com.dorvolor.docucam.activity

import android.content.DialogInterface

object DismissDialogListener: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.dismiss()
                        }
                    }
