/*
 * Helpers that turn a successful outcome into an InstanceValue or a log string.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

/** Ranks successful instances by their priority and eCPM. */
internal object AdPriorityMapper {
    fun toInstanceValue(success: InstanceOutcome.Success): InstanceValue =
        InstanceValue(success.ecpm, success.information.priority)

    /**
     * The text ends with the InstanceValue's toString, so it follows that class's format.
     */
    fun describe(success: InstanceOutcome.Success): String =
        "name: ${success.information.name} instanceId: ${success.information.id} ${toInstanceValue(success)}"
}
