/*
 * Declares four callbacks that report a downloaded File, a failure as an Exception, a completed
 * login and a cancellation.
 */
package com.dorvolor.docucam.interfaces

import java.io.File

interface ServiceListener {

    fun fileDownloaded(file: File)

    fun handleError(exception: Exception)

    fun loggedIn()

    fun cancelled()

}
