/*
 * Holds a show failure as an integer category and a message, plus an optional adapter code and
 * error name that both default to null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

class ShowErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int? = null,
    val errorName: String? = null
) {
    companion object {
        /**
         * These codes start at minus one.
         */
        const val Unexpected = -1
        const val NotRequested = 0
        const val NoLongerAvailable = 1
        const val Loading = 2
        const val ShowFailed = 3
        const val AlreadyUsed = 4
        const val Capped = 5
    }
}
