/*
 * Models how each instance in a waterfall ended: filled, failed or never tried. Success and
 * Failure share TimedOutcome, so both carry a latency, while Unused carries only the instance
 * information. A when over this sealed hierarchy can cover every case without an else.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import kotlin.time.Duration

sealed class InstanceOutcome {

    abstract val information: InternalInstanceInformation

    data class Success(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val subNetwork: String?,
        val creativeId: String?,
        val ecpm: Float,
        val mapping: InstanceInitializationInfo
    ) : TimedOutcome() {

        // Uses the sub network only when the instance reports it, then applies the network name mapping
        fun resolvedNetwork(): String {
            val name = ((if (information.reportSubNetwork) subNetwork else null) ?: information.name)
            // A name missing from networkNames falls through unchanged, so with no mapping entry
            // the raw sub network or instance name is returned.
            return mapping.networkNames[name] ?: name
        }
    }

    /**
     * Groups the outcomes that have a latency, so code that reads latency can accept either
     * Success or Failure.
     */
    sealed class TimedOutcome : InstanceOutcome() {

        abstract val latency: Duration
    }

    /**
     * responseLatency is optional and kept apart from latency; the public mapping passes on only
     * latency.
     */
    data class Failure(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val error: InstanceError,
        val responseLatency: Duration?
    ) : TimedOutcome()

    data class Unused(
        override val information: InternalInstanceInformation
    ) : InstanceOutcome()
}
