package com.dorvolor.docucam

import android.app.Application
import android.content.Context

class DocucamApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        // Set when the process starts, before any activity, receiver or service runs.
        private lateinit var appContext: Context

        fun getAppContext(): Context = appContext
    }
}
