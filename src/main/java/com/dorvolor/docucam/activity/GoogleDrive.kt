package com.dorvolor.docucam.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap

import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper

import java.io.File
import java.io.FileOutputStream

/**
 * Opened by the upload screen's Drive icon (User_NewActivity, the Dropbox icon, extends it): brings
 * one video in through the system document picker (where Drive and Dropbox offer their files),
 * copies it to the app's storage and opens it in the Trimmer with "from". A cancelled pick closes
 * the screen.
 */
open class GoogleDrive : BaseNewActivity() {

    protected open val from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "video/*"
            startActivityForResult(intent, PICK_VIDEO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_VIDEO || resultCode != Activity.RESULT_OK || uri == null) {
            finish()
            return
        }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "mp4"
        val file = File(filesDir, "import_" + System.currentTimeMillis() + "." + extension)
        ShowProgressDialog(this, getString(R.string.please_wait))
        // The copy may download the file through its provider, so it runs off the main thread.
        Thread {
            val copied = try {
                contentResolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                Log.e(TAG, "Video import failed", e)
                file.delete()
                false
            }
            runOnUiThread {
                hideProgressDialog()
                if (copied) {
                    val intent = Intent(this, Trimmer_NewActivity::class.java)
                    intent.putExtra("from", from)
                    intent.putExtra("selectedVideo", file.absolutePath)
                    startActivity(intent)
                } else {
                    ApplicationHelper.showToast(this, "The video could not be imported")
                }
                finish()
            }
        }.start()
    }

    companion object {
        private const val TAG = "GoogleDrive"
        private const val PICK_VIDEO = 1
    }
}
