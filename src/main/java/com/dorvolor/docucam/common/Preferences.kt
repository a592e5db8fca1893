/*
 * Persists session and plan state as nullable strings in one SharedPreferences file, opened
 * through the application context. Each property reads its key with a null default and writes it
 * with a synchronous commit, so a set value is visible to the next read. Nothing is cached between
 * calls. The application context is fetched on every access, so it must be available before any
 * property is touched.
 */
package com.dorvolor.docucam.common

import android.content.SharedPreferences

import com.dorvolor.docucam.DocucamApplication

object Preferences {

    /**
     * Looked up on each call rather than stored, so this object holds no Context; mode 0 keeps the
     * file private to the app.
     */
    private fun preferences(): SharedPreferences {
        return DocucamApplication.getAppContext().getSharedPreferences("DocucamApplication", 0)
    }


    /**
     * These strings are the stored key names, so changing one orphans any value already saved
     * under the old key.
     */
    private val REMEMBER_ME = "remember_me"
    private val USEREMAIL = "user_email"
    private val USERID = "user_id"
    private val SETPROFILEONCE = "set_profile_once"

    private val PLANID = "plan_id"

    private val IMAGE = "selected_image"
    private val SHARE_VIDEOID = "share_videoid"
    private val VIDEO_ID = "video_id"

    private val PLAN_ACTIVE = "plan_active"

    private val ONE_TIME_UPLOAD = "one_time_upload"

    private val SUBSCRIBTION_ID = "subscription_id"


    private val AUTHKEY = "authkey"
    private val AUTHTOKEN = "authtoken"

    /**
     * Reading a key that was never written returns null, and setting null makes putString remove
     * the entry.
     */
    var authkey: String?
        get() = preferences().getString(AUTHKEY, null)
        set(authkey) {
            // commit blocks until the write finishes, and its Boolean result is ignored, so a
            // failed write is not reported.
            preferences().edit().putString(AUTHKEY, authkey).commit()
        }

    var authtoken: String?
        get() = preferences().getString(AUTHTOKEN, null)
        set(authtoken) {
            preferences().edit().putString(AUTHTOKEN, authtoken).commit()
        }

    var image: String?
        get() = preferences().getString(IMAGE, null)
        set(image) {
            preferences().edit().putString(IMAGE, image).commit()
        }
    var oneTimeUpload: String?
        get() = preferences().getString(ONE_TIME_UPLOAD, null)
        set(oneTimeUpload) {
            preferences().edit().putString(ONE_TIME_UPLOAD, oneTimeUpload).commit()
        }

    var planActive: String?
        get() = preferences().getString(PLAN_ACTIVE, null)
        set(planActive) {
            preferences().edit().putString(PLAN_ACTIVE, planActive).commit()
        }
    var planid: String?
        get() = preferences().getString(PLANID, null)
        set(id) {
            preferences().edit().putString(PLANID, id).commit()
        }


    /**
     * Flags such as this are stored as strings, so callers must agree on the exact text they write
     * and compare.
     */
    var rememberMe: String?
        get() = preferences().getString(REMEMBER_ME, null)
        set(Rememberme) {
            preferences().edit().putString(REMEMBER_ME, Rememberme).commit()
        }
    var setupprofile: String?
        get() = preferences().getString(SETPROFILEONCE, null)
        set(setupprofile) {
            preferences().edit().putString(SETPROFILEONCE, setupprofile).commit()
        }


    var shareVideoid: String?
        get() = preferences().getString(SHARE_VIDEOID, null)
        set(shareVideoid) {
            preferences().edit().putString(SHARE_VIDEOID, shareVideoid).commit()
        }
    var subscribtionId: String?
        get() = preferences().getString(SUBSCRIBTION_ID, null)
        set(subscribtionId) {
            preferences().edit().putString(SUBSCRIBTION_ID, subscribtionId).commit()
        }




    var useremail: String?
        get() = preferences().getString(USEREMAIL, null)
        set(useremail) {
            preferences().edit().putString(USEREMAIL, useremail).commit()
        }

    var userid: String?
        get() = preferences().getString(USERID, null)
        set(userid) {
            preferences().edit().putString(USERID, userid).commit()
        }
    var videoId: String?
        get() = preferences().getString(VIDEO_ID, null)
        set(videoId) {
            preferences().edit().putString(VIDEO_ID, videoId).commit()
        }


}
