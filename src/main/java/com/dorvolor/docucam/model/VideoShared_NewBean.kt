/*
 * Plain holder for one shared-video record: every field is a nullable String that starts as null,
 * and the class itself has no logic.
 */
package com.dorvolor.docucam.model

class VideoShared_NewBean {
    var email_ID: String? = null
    var id: String? = null
    var auto_generate_v_id: String? = null
    var video_ID: String? = null
    var user_ID: String? = null
    var invitation: String? = null
    var tags: String? = null
    var password: String? = null
    var title: String? = null
    var description: String? = null
    var phone: String? = null
    /**
     * The shared, updated, start and end dates are kept as raw strings, and nothing here parses or
     * checks them.
     */
    var shared_At: String? = null
    var updated_At: String? = null
    var encoding_status: String? = null
    var from_date: String? = null
    var end_date: String? = null
    var thumburl: String? = null
    var video_url: String? = null
    var from_list: String? = null
}
