/*
 * Builds a one-shot flow that sorts ad networks by name and groups them by the consent the
 * resolver reports for their vendor ids. The scope check on the suite repository picks the source:
 * network repository entries carry typed vendor ids, while X3M partner configs carry them as
 * string parameters that the companion helpers parse. Each network is checked against TCF first,
 * and against AC only when it has no TCF id. Networks with no id, or with a null resolver answer,
 * go to the unknown list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val networksRepository: NetworkRepository,
    private val consentResolver: ConsentResolver,
) {
    /**
     * The scope is checked on every read of this property. Because flow is cold, the repository
     * and resolver are read only when the flow is collected, so each collection reflects consent
     * at that moment.
     */
    val networksStatus: Flow<NetworksConsent>
        get() = if (debuggingSuiteRepository.isLoomitScope()) {
            flow { emit(readNetworksConsent()) }
        } else {
            flow { emit(readNetworksConsentForX3M()) }
        }

    private fun readNetworksConsent(): NetworksConsent {
        val networks = networksRepository.list().sortedBy { it.name }

        val allowedTcfNetworks = mutableListOf<NetworkConsent>()
        val allowedAcNetworks = mutableListOf<NetworkConsent>()
        val deniedTcfNetworks = mutableListOf<NetworkConsent>()
        val deniedAcNetworks = mutableListOf<NetworkConsent>()
        val unknownNetworks = mutableListOf<NetworkConsent>()

        // An empty list gives NotAvailable on this path. The X3M path has no such check and
        // returns Success with five empty lists.
        if (networks.isEmpty()) return NetworksConsent.NotAvailable

        // A network that has both ids is placed only here, so its AC id is never consulted. The
        // `!!` holds because the filter keeps only networks with a non-null TCF id.
        val tcfNetworks = networks.filter { it.tcfVendorId != null }.map {
            NetworkConsent(
            id = it.id,
            vendorId = it.tcfVendorId!!,
            name = it.name
        )
        }
        tcfNetworks.forEach { network ->
            val isAllowed = consentResolver.getTcfVendorConsent(network.vendorId!!)
            when {
                // A null answer from the resolver puts the network in the same unknown list as
                // networks that have no vendor id at all.
                isAllowed == null -> unknownNetworks.add(network)
                isAllowed -> allowedTcfNetworks.add(network)
                else -> deniedTcfNetworks.add(network)
            }
        }

        // Excluding networks with a TCF id keeps every network in exactly one of the five lists.
        val acnNetworks = networks.filter { it.tcfVendorId == null && it.acVendorId != null }.map {
            NetworkConsent(
            id = it.id,
            vendorId = it.acVendorId!!,
            name = it.name
        )
        }
        acnNetworks.forEach { network ->
            val isAllowed = consentResolver.getAcVendorConsent(network.vendorId!!)
            when {
                isAllowed == null -> unknownNetworks.add(network)
                isAllowed -> allowedAcNetworks.add(network)
                else -> deniedAcNetworks.add(network)
            }
        }

        val unknownVendorNetworks = networks.filter { it.tcfVendorId == null && it.acVendorId == null }.map {
            NetworkConsent(
            id = it.id,
            vendorId = null,
            name = it.name
        )
        }
        // Unknown order is TCF-undecided first, then AC-undecided, then networks with no id, and
        // each block stays in name order.
        unknownNetworks.addAll(unknownVendorNetworks)

        return NetworksConsent.Success(
            tcfConsentGranted = allowedTcfNetworks,
            acnConsentGranted = allowedAcNetworks,
            tcfConsentDenied = deniedTcfNetworks,
            acnConsentDenied = deniedAcNetworks,
            unknown = unknownNetworks,
        )
    }

    private fun readNetworksConsentForX3M(): NetworksConsent {
        val networks = x3MNetworkRepository.getPartners().sortedBy {
            it.name
        }
        val allowedTcfNetworks = mutableListOf<NetworkConsent>()
        val allowedAcNetworks = mutableListOf<NetworkConsent>()
        val deniedTcfNetworks = mutableListOf<NetworkConsent>()
        val deniedAcNetworks = mutableListOf<NetworkConsent>()
        val unknownNetworks = mutableListOf<NetworkConsent>()

        // extractTcfVendorId runs twice per partner, once in filter and once in map. Both calls
        // parse the same parameter, so the `!!` cannot fail.
        val tcfNetworks = networks.filter { extractTcfVendorId(it) != null }.map {
            NetworkConsent(
                id = it.id,
                vendorId = extractTcfVendorId(it)!!,
                name = it.name
            )
        }
        tcfNetworks.forEach { network ->
            val isAllowed = consentResolver.getTcfVendorConsent(network.vendorId!!)
            when {
                isAllowed == null -> unknownNetworks.add(network)
                isAllowed -> allowedTcfNetworks.add(network)
                else -> deniedTcfNetworks.add(network)
            }
        }

        // Same exclusion as the TCF group, so a partner with both ids is judged by TCF alone.
        val acNetworks = networks.filter { extractTcfVendorId(it) == null && extractAcVendorId(it) != null }.map {
            NetworkConsent(
                id = it.id,
                vendorId = extractAcVendorId(it)!!,
                name = it.name
            )
        }
        acNetworks.forEach { network ->
            val isAllowed = consentResolver.getAcVendorConsent(network.vendorId!!)
            when {
                isAllowed == null -> unknownNetworks.add(network)
                isAllowed -> allowedAcNetworks.add(network)
                else -> deniedAcNetworks.add(network)
            }
        }

        // A partner lands here if its parameter is missing, is not a String, or does not parse as
        // an Int (for example "12a"), even if an id was configured.
        val unknownVendorNetworks = networks.filter { extractTcfVendorId(it) == null && extractAcVendorId(it) == null }.map {
            NetworkConsent(
                id = it.id,
                vendorId = null,
                name = it.name
            )
        }
        unknownNetworks.addAll(unknownVendorNetworks)

        return NetworksConsent.Success(
            tcfConsentGranted = allowedTcfNetworks,
            acnConsentGranted = allowedAcNetworks,
            tcfConsentDenied = deniedTcfNetworks,
            acnConsentDenied = deniedAcNetworks,
            unknown = unknownNetworks,
        )
    }

    private companion object {
        // Vendor ids come as string values in the adapter parameters
        fun extractTcfVendorId(adapterConfig: AdapterConfig): Int? {
            // `as? String` turns an absent or non-String value into null. "755" gives 755, but "
            // 755" gives null because toIntOrNull does not trim whitespace.
            val tcfVendorId = adapterConfig.parameters["tcf_vendor_id"] as? String
            return tcfVendorId?.toIntOrNull()
        }

        fun extractAcVendorId(adapterConfig: AdapterConfig): Int? {
            // Parsed by the same rules as the TCF id, so a malformed AC id moves the partner to
            // the unknown list.
            val acVendorId = adapterConfig.parameters["ac_vendor_id"] as? String
            return acVendorId?.toIntOrNull()
        }
    }
}
