/*
 * Saved result of one CMP automation run.
 */
package com.drabenex.xmediator.core.domain.cmp

/** Outcome of one CMP automation run, as saved in the consent repository. */
data class CmpAutomationRecord(
    val result: CmpAutomationResult,
    val cmpName: String,
    val cmpVersion: String,
    val canRequestAds: Boolean
) {
    /**
     * value is the string form of each result, for example await_failed for AwaitFailed.
     */
    enum class CmpAutomationResult(val value: String) {
        AwaitSucceeded("await_succeeded"),
        AwaitFailed("await_failed"),
        GatherFailed("gather_failed")
    }
}
