/*
 * Holds a load failure as an integer category plus a message; the companion defines the category
 * codes, zero through five.
 */
package com.drabenex.android.xmediator.unityproxy.dto

class LoadErrorDto(
    val type: Int,
    val message: String
) {
    companion object {
        const val Unexpected = 0
        const val RequestFailed = 1
        const val NoFill = 2
        const val AlreadyUsed = 3
        const val AppDisabled = 4
        const val PlacementDisabled = 5
    }
}
