/*
 * Carries setting changes to running networks. userId defaults to Unchanged, so a configuration
 * built without it holds no new user id.
 */
package com.drabenex.xmediator.core.domain.mediation

/** Settings pushed to networks after initialization, such as the app's user id. */
data class MediationAdapterConfiguration(
    val userId: MediationAdapterProperty<String?> = MediationAdapterProperty.Unchanged,
)

/** A network that takes settings changes after it was initialized. */
interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
