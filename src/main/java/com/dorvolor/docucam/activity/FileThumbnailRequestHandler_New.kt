/*
 * Lets Picasso turn Uris with the dropbox scheme into Dropbox thumbnail downloads. Picasso asks
 * canHandleRequest first and then calls load, which fetches a 1024x768 JPEG of the file named by
 * the Uri's path and decodes it into a bitmap.
 */
package com.dorvolor.docucam.activity

import android.graphics.BitmapFactory

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.ThumbnailFormat
import com.dropbox.core.v2.files.ThumbnailSize
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

import java.io.IOException

/**
 * Lets Picasso load "dropbox:/<file path>" requests as the file's Dropbox thumbnail.
 */
class FileThumbnailRequestHandler_New(private val dbxClient: DbxClientV2) : RequestHandler() {

    override fun canHandleRequest(data: Request): Boolean = data.uri?.scheme == SCHEME

    override fun load(request: Request, networkPolicy: Int): Result {
        try {
            // The Uri path is the Dropbox path, e.g. "/Videos/a.mp4" from "dropbox:/Videos/a.mp4".
            val downloader = dbxClient.files().getThumbnailBuilder(request.uri.path)
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W1024H768)
                    .start()
            // use closes the downloader after decoding; data that is not an image decodes to a
            // null bitmap.
            downloader.use { return Result(BitmapFactory.decodeStream(it.inputStream), Picasso.LoadedFrom.NETWORK) }
        } catch (e: DbxException) {
            // Dropbox errors leave as IOException, the failure type load declares.
            throw IOException(e)
        }
    }

    companion object {
        private const val SCHEME = "dropbox"
    }
}
