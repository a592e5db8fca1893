/*
 * Mutable holder of a video's thumbnail, path, selection text and flag as nullable Strings; its
 * three Booleans all start false and are not linked to one another.
 */
package com.dorvolor.docucam.model

class UploadVideo_NewBean {
    var str_thumb: String? = null
    var str_path: String? = null
    var videoSelected: String? = null
    var isBoolean_selected = false
    var isUnSelected: Boolean = false
    var isSelected: Boolean = false
    var video_flag: String? = null
}
