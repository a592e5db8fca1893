/*
 * Mutable holder of a video's descriptive fields and URLs as nullable Strings, plus two non-null
 * selection flags.
 */
package com.dorvolor.docucam.model

class MyVideoBean {
    var video_id: String? = null
    var auto_generate_v_id: String? = null
    var video_name: String? = null
    var optional_ref_id: String? = null
    var additional_note: String? = null
    var video_tag: String? = null
    var date: String? = null
    var time: String? = null

    var video_url: String? = null
    var image_url: String? = null
    /**
     * isSelected and isUnSelected are separate flags that both start false, and nothing here keeps
     * them mutually exclusive.
     */
    var isSelected: Boolean = false
    var isUnSelected: Boolean = false
}
