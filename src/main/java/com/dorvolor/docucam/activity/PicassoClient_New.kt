/*
 * Keeps one shared Picasso instance that downloads through OkHttp and serves thumbnail requests
 * with the given Dropbox client; picasso stays null until init runs.
 */
package com.dorvolor.docucam.activity

import android.content.Context

import com.dropbox.core.v2.DbxClientV2
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

object PicassoClient_New {
    private var sPicasso: Picasso? = null

    /**
     * Each call builds a new instance and replaces the previous one.
     */
    fun init(context: Context, dbxClient: DbxClientV2) {
        sPicasso = Picasso.Builder(context)
                .downloader(OkHttp3Downloader(context))
                .addRequestHandler(FileThumbnailRequestHandler_New(dbxClient))
                .build()
    }

    val picasso: Picasso?
        get() = sPicasso
}
