/*
 * Picks the eCPM to report for a loaded adapter: either its configured value, or a reported_ecpm
 * from the adapter's load extras when the toggle allows it.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLogTags
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object EcpmOverride {

    fun resolveEcpm(
        loadInfo: AdapterLoadInfo?,
        originalEcpm: Float,
        adapterName: String
    ): Float {
        if (!XMediatorToggles.reportedEcpmOverride) return originalEcpm

        // Any extras value whose string form parses as a float is accepted, e.g. "1.25" or 1.25
        // gives 1.25f; a missing key, a null loadInfo or unparsable text keeps the original.
        val reportedEcpm = loadInfo?.extras?.get("reported_ecpm")?.toString()?.toFloatOrNull()
            ?: return originalEcpm

        // With this toggle on, a reported 0 is ignored and the configured eCPM stays.
        if (XMediatorToggles.isIgnoreReportedEcpmZeroEnabled && reportedEcpm == 0f) return originalEcpm

        XMediatorLogger.info(WaterfallLogTags.tag) {
            "$adapterName ecpm=$originalEcpm was replaced by the reported_ecpm=$reportedEcpm"
        }
        return reportedEcpm
    }
}
