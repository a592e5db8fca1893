/*
 * Declares a single no-argument callback that an implementer supplies to react to a load-more
 * request.
 */
package com.dorvolor.docucam.interfaces

interface OnLoadMoreListener {
    fun onLoadMore()
}
