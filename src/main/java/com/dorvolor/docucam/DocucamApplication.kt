package com.dorvolor.docucam

import android.app.Application
import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class DocucamApplication : Application() {

    // Every request of the process goes through this one queue: each queue starts dispatcher threads that run until it is stopped.
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        // Set when the process starts, before any activity, receiver or service runs.
        private lateinit var appContext: Context

        fun getAppContext(): Context = appContext

        fun getRequestQueue(): RequestQueue = (appContext as DocucamApplication).requestQueue
    }
}
