/*
 * Holds one recorded application exit: its numeric reason and status, timestamp, optional
 * description and trace, and an importance level.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model

data class ApplicationExitInfo2(
    val reason: Int,
    val timestamp: Long,
    val description: String?,
    val importance: AppExitImportance,
    val status: Int,
    val trace: String?,
) {

    /**
     * Replaces the generated text so it shows the name XMediatorApplicationExitInfo, listing every
     * field in declaration order, nulls included.
     */
    override fun toString(): String =
        "XMediatorApplicationExitInfo(reason=$reason, timestamp=$timestamp, description=$description, " +
            "importance=$importance, status=$status, trace=$trace)"
}
