/*
 * Pushes the current user id to a single network, chosen by name.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/** Brings a newly initialized network up to date with settings set before it started, such as the user id. */
class MediationAdapterUpdateService(
    private val mediationNetworks: MediationNetworks,
    private val userPropertiesService: UserPropertiesService,
) {
    fun updateAdapter(network: String) {
        val userId = userPropertiesService.userProperties.userId
        // The id is always wrapped in Updated, even when null, so the network receives the current
        // value rather than Unchanged.
        mediationNetworks.update(MediationAdapterConfiguration(userId = MediationAdapterProperty.Updated(userId)), network)
    }
}
