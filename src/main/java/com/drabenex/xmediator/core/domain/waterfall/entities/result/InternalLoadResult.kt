/*
 * Holds one placement's waterfall load result and finds the winning instance from the ordered
 * outcome list. Every winner lookup scans instances for the first Success, so list order decides
 * which instance won. withImpressionInfo and markSwapped return updated copies rather than
 * changing this one, and summary builds its text on describeNetwork.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

data class InternalLoadResult(
    val id: String,
    val placementId: String,
    val waterfallId: String,
    val instances: List<InstanceOutcome>,
    val adLifecycle: AdLifecycle,
    val extras: Map<String, Any>,
    val stats: Map<String, Any>,
    val customProperties: CustomProperties,
    val notifyParams: Map<String, Any>?,
    val adConfiguration: ResultConfig,
    val viewabilityConfiguration: ViewabilityConfiguration?,
    val adType: AdType,
    val waterfallInfo: WaterfallInfo,
    val swapped: Boolean?
) {
    /**
     * Computed at construction, and copy re-runs the constructor, so a copy with new instances
     * recomputes it.
     */
    val hasNetwork = findFirstSuccess() != null

    // 1-based position of the first successful instance
    val successPosition = instances.indexOfFirst { it is InstanceOutcome.Success }.takeIf { it >= 0 }?.inc()

    val firstSuccess = findFirstSuccess()

    fun withImpressionInfo(info: AdapterImpressionInfo?): InternalLoadResult {
        // A null info returns this same object, not a copy.
        if (info == null) return this

        val successInstance = findFirstSuccess()
        val updatedInstances = if (successInstance != null) {
            instances.map {
                // Matches by data class equality, so every outcome equal to the first Success gets
                // the impression info.
                if (it == successInstance) applyImpressionInfo(successInstance, info)
                else it

            }
        } else {
            instances
        }

        return copy(
            instances = updatedInstances
        )
    }

    fun describeNetwork(): String {
        val firstSuccess = findFirstSuccess()

        // With no Success the description is empty, and summary then trims away the trailing
        // space.
        return if (firstSuccess != null) {
            "Network: ${firstSuccess.information.name}" +
                    (firstSuccess.subNetwork?.let { " - SubNetwork: $it" } ?: "")
        } else ""
    }

    // One line for logs: placement, ad type, waterfall and the network that filled, if any.
    fun summary(): String = "placementId: $placementId adType: ${adType.value} waterfallId: $waterfallId ${describeNetwork()}".trimEnd()

    fun findFirstSuccess(): InstanceOutcome.Success? {
        return instances.filterIsInstance<InstanceOutcome.Success>().firstOrNull()
    }

    fun markSwapped(): InternalLoadResult {
        // The toggle decides only whether extras also gets swapped=true; the swapped field is set
        // to true either way.
        return if (XMediatorToggles.extrasSwappedEnabled) {
            // Copies extras into a new mutable map, so the map of the current result is left as it
            // was.
            val updatedExtras = extras.toMutableMap()
            updatedExtras["swapped"] = true
            copy(swapped = true, extras = updatedExtras)

        } else {
            copy(swapped = true)
        }
    }
}
