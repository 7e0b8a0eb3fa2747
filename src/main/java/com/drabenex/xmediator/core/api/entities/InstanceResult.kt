/*
 * Records for each instance whether it filled, failed or was never tried, and every case carries
 * the instance's configuration. Success adds the source and price of the ad, Failure adds the
 * cause, and both record the time spent.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

/**
 * Outcome of one waterfall instance within a load.
 */
sealed class InstanceResult {
    abstract val instance: InstanceInformation

    /**
     * This ecpm belongs to the fill, and it is the value ImpressionData divides to get revenue; it
     * is separate from instance.ecpm.
     */
    data class Success(
        override val instance: InstanceInformation,
        val latency: Duration,
        val subNetwork: String?,
        val creativeId: String?,
        val ecpm: Float,
        val mappingName: String?,
        val network: String,
    ) : InstanceResult()

    data class Failure(
        override val instance: InstanceInformation,
        val latency: Duration,
        val error: InstanceError,
    ) : InstanceResult()

    /** The instance was not tried because an earlier one already filled. */
    data class Unused(override val instance: InstanceInformation) : InstanceResult()
}
