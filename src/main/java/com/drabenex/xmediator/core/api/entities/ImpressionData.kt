/*
 * Builds the impression report the app receives from a load result, taking network, creative and
 * price from the instance that filled.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * One impression as reported to the app, taken from the instance that filled the load.
 */
data class ImpressionData(
    val impressionId: String,
    val placementId: String,
    val adSpace: String?,
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String,
    val subNetworkName: String?,
    val creativeId: String?,
    /** Revenue of this impression in USD: the eCPM divided by 1000. */
    val revenue: Double,
) {
    companion object {
        /** Null when the load result holds no filled instance. */
        internal fun from(impressionId: String, loadResult: LoadResult, placementId: String, adSpace: String?): ImpressionData? {
            // Only the first Success counts; a result holding only failures or unused instances
            // yields null, and no impression is reported.
            val success = loadResult.instances.filterIsInstance<InstanceResult.Success>().firstOrNull() ?: return null
            // eCPM is a price per thousand impressions, so one impression earns eCPM/1000: an ecpm
            // of 2.5 gives a revenue of 0.0025.
            return ImpressionData(
                impressionId = impressionId,
                placementId = placementId,
                adSpace = adSpace,
                waterfallId = loadResult.waterfallId,
                lifecycleId = loadResult.lifecycleId,
                networkName = success.network,
                subNetworkName = success.subNetwork,
                creativeId = success.creativeId,
                revenue = success.ecpm / 1000.0,
            )
        }
    }
}
