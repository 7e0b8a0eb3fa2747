/*
 * Registry of initialized networks keyed by name. add stores a network, and update pushes a new
 * MediationAdapterConfiguration to every network or to one.
 */
package com.drabenex.xmediator.core.domain.mediation

import java.util.concurrent.ConcurrentHashMap

/** The networks initialized so far, by network name, so that settings changes can reach them. */
class MediationNetworks {
    private val networks = ConcurrentHashMap<String, MediationNetwork>()

    fun add(name: String, network: MediationNetwork) {
        // Adding under a name that is already present replaces the earlier network.
        networks[name] = network
    }

    /** Only networks that take settings after initialization are updated. */
    fun update(configuration: MediationAdapterConfiguration, name: String? = null) {
        // A null name targets every network. An unknown name gives an empty list, so nothing is
        // updated.
        val targets = if (name == null) networks.values else listOfNotNull(networks[name])
        targets.filterIsInstance<ConfigurableMediationNetwork>().forEach { it.update(configuration) }
    }
}
