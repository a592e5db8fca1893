package com.dorvolor.docucam.activity

/**
 * Opened by the upload screen's Drive icon: imports one video for the Trimmer.
 */
class GoogleDrive : VideoImport_NewActivity(null)
