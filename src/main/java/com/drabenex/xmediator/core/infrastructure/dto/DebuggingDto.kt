/*
 * Turns the debugging suite's targeted A/B list into TargetAbDto pairs of id and group, in the
 * same order, and passes excludeEps on, which may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging
import com.google.gson.annotations.SerializedName

/** A/B groups forced from the debugging suite, sent so the backend serves them. */
internal class DebuggingDto(
    @SerializedName("targeted_abs") private val targetedABs: List<TargetAbDto>,
    @SerializedName("exclude_eps") private val excludeEps: Boolean?,
) {
    companion object {
        fun fromDomain(debugging: Debugging) =
            DebuggingDto(debugging.targetedABs.map { TargetAbDto(it.id, it.group) }, debugging.excludeEps)
    }
}
