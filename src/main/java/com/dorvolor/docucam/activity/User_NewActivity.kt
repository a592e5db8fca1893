package com.dorvolor.docucam.activity

/**
 * Opened by the upload screen's Dropbox icon: imports one video for the Trimmer as from "Dropbox".
 */
class User_NewActivity : GoogleDrive() {
    override val from: String? = "Dropbox"
}
