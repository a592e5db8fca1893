package com.dorvolor.docucam.common

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.widget.Toast

import java.io.File

object ApplicationHelper {

    fun getCurrentVersion(context: Context): String? =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * Deletes the files directly inside the folder; subfolders are left alone.
     */
    fun deleteFiles(path: String) {
        File(path).listFiles()?.filter { it.isFile }?.forEach { it.delete() }
    }

    fun getDevice_Config(activity: Activity?): String =
            "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    fun showToast(context: Context?, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun isStringValid(text: String?): Boolean = !text.isNullOrEmpty() && text != "null"

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /**
     * A frame of the video file (the one at its start), or null when the file has none.
     */
    fun getThumbFromVideo(activity: Activity?, path: String?): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return retriever.getFrameAtTime(0)
        } finally {
            retriever.release()
        }
    }
}
