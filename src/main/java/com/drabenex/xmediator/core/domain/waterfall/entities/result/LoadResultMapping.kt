/*
 * Converts internal waterfall results to the public LoadResult and merges adapter-reported load
 * and impression data into a winning Success. toLoadResult maps each outcome kind to its
 * InstanceResult counterpart and passes the mapping name together with the resolved network.
 * applyLoadInfo and applyImpressionInfo return updated copies, logging through replacementMessage
 * when a reported sub network is taken.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLogTags
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

fun InternalLoadResult.toLoadResult(): LoadResult {
    // The when is exhaustive over the sealed outcome, so a new subclass needs its own branch here.
    val instances = this.instances.map {
        when (it) {
            is InstanceOutcome.Failure -> InstanceResult.Failure(
                it.information.toApi(),
                it.latency,
                it.error
            )

            is InstanceOutcome.Success -> {
                InstanceResult.Success(
                    it.information.toApi(),
                    it.latency,
                    it.subNetwork,
                    it.creativeId,
                    it.ecpm,
                    it.mapping.name,
                    it.resolvedNetwork()
                )
            }

            is InstanceOutcome.Unused -> InstanceResult.Unused(
                it.information.toApi()
            )
        }
    }

    // Only waterfallId, the mapped instances, the lifecycle id and extras reach the public result;
    // stats and custom properties are not passed on.
    return LoadResult(
        waterfallId,
        instances,
        adLifecycle.lifecycleId,
        extras
    )
}

internal fun InternalInstanceInformation.toApi(): InstanceInformation =
    InstanceInformation(id, name, classname, mediationKey, ecpm, priority)

internal fun applyLoadInfo(success: InstanceOutcome.Success, info: AdapterLoadInfo?): InstanceOutcome.Success {
    // A missing or non-numeric reported_ecpm gives null: "1.25" parses to 1.25f, while "abc" gives
    // null.
    val ecpm = info?.extras?.get("reported_ecpm")?.toString()?.toFloatOrNull()
    // Sub network and creative id are taken only when an ecpm is reported; otherwise the original
    // success is returned unchanged.
    return if (info != null && ecpm != null) {
        val successSubNetwork = info.subNetwork
        val preservedSubNetwork =
            if (successSubNetwork != null) {
                XMediatorLogger.debug(WaterfallLogTags.tag) { success.replacementMessage(info) }
                successSubNetwork
            } else success.subNetwork
        // A null creativeId from the adapter keeps the existing one instead of clearing it.
        success.copy(
            subNetwork = preservedSubNetwork,
            creativeId = info.creativeId ?: success.creativeId,
            ecpm = ecpm,
        )
    } else success
}

/**
 * Applies only when the impression carries an ecpm; a null ecpm returns success unchanged.
 */
internal fun applyImpressionInfo(success: InstanceOutcome.Success, info: AdapterImpressionInfo): InstanceOutcome.Success =
    info.ecpm?.let { ecpm ->
        val preservedSubNetwork = if (info.extras["reported_sub_network"] is String) {
            XMediatorLogger.debug(WaterfallLogTags.tag) { success.replacementMessage(info) }
            info.extras["reported_sub_network"] as? String
        } else success.subNetwork
        success.copy(
            subNetwork = preservedSubNetwork,
            ecpm = ecpm
        )
    } ?: success

/**
 * Reads the same extras key as applyImpressionInfo, so the message shows the value that replaces
 * the sub network.
 */
fun InstanceOutcome.Success.replacementMessage(info: AdapterImpressionInfo) =
    "subNetwork=${subNetwork} was replaced by reported_sub_network=${
        info.extras["reported_sub_network"] as? String
    }"

fun InstanceOutcome.Success.replacementMessage(info: AdapterLoadInfo) =
    "subNetwork=${subNetwork} was replaced by reported_sub_network=${
        info.subNetwork
    }"
