package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import java.util.Locale

data class ViewerEventInstanceUI(
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String,
    val adNetworkNameVisibility: Int,
    val imageName: String,
    val statusText: String,
    val statusColor: Int,
    val latencyText: String,
    val ecpm: String,
) {

    companion object {

        /**
         * Builds one instance row for the detail screen; visibilities are View constants, so an
         * empty or null name collapses its field.
         */
        fun from(
            instanceResult: InstanceOutcome.TimedOutcome,
            mapping: InstanceInitializationInfo
        ) = run {
            // For a Failure, the ad network name is only set for X3M instances: the raw instance
            // name is looked up in the mapping's networkNames and kept as is when absent; any
            // other mediation key leaves it null, which hides the field.
            val (mediationName, adNetworkName) = when (instanceResult) {
                is InstanceOutcome.Success -> instanceResult.mapping.mediation.orEmpty() to instanceResult.resolvedNetwork()
                is InstanceOutcome.Failure -> {
                    // Only X3M instances get their network name translated through the mapping
                    mapping.mediation.orEmpty() to instanceResult.information
                        .takeIf { it.mediationKey == MediationKey.X3M }
                        ?.let { information -> mapping.networkNames[information.name] ?: information.name }
                }
            }
            ViewerEventInstanceUI(
                mediationName = mediationName,
                mediationNameVisibility = if (mediationName.isNotEmpty()) View.VISIBLE else View.GONE,
                adNetworkName = adNetworkName.orEmpty(),
                adNetworkNameVisibility = if (!adNetworkName.isNullOrEmpty()) View.VISIBLE else View.GONE,
                imageName = instanceResult.information.name,
                statusText = instanceResult.toStatusText(),
                statusColor = instanceResult.toStatusColor(),
                latencyText = instanceResult.latency.toString(),
                ecpm = String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    (instanceResult as? InstanceOutcome.Success)?.ecpm
                        ?: instanceResult.information.ecpm,
                ),
            )
        }
    }
}
