/*
 * Maps each partner config to a NetworkStatus on the background dispatcher by loading its adapter
 * class by name, and reads adapter versions from the adapters provider once per call. The result
 * keeps the order of the partners list, one status per partner.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.infrastructure.providers.AdaptersProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

/**
 * A partner counts as integrated when its adapter class can be loaded; the version is the one the
 * adapters provider reports for that adapter name.
 */
internal class ReflectionNetworkStatusMapperService(
    private val adaptersProvider: AdaptersProvider,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {
    override suspend fun toNetworksStatus(partners: List<AdapterConfig>): List<NetworkStatus> =
        withContext(coroutineDispatchers.background) {
            // Fetched once before the loop so every partner reads the same version map.
            val adapterVersions = adaptersProvider.getAdapters()
            partners.map { partner ->
                try {
                    Class.forName(partner.classname)
                    // partnerVersion is always Unknown here. adapterVersion falls back to Unknown
                    // when the provider has no entry under partner.name; the lookup uses the name,
                    // not partner.id.
                    NetworkStatus.Successful(
                        partnerId = partner.id,
                        adapterName = partner.name,
                        partnerVersion = UNKNOWN_VERSION,
                        adapterVersion = adapterVersions[partner.name] ?: UNKNOWN_VERSION,
                    )
                } catch (exception: ClassNotFoundException) {
                    // Only ClassNotFoundException and LinkageError become MissingAdapter, each
                    // with its own message naming the class. Any other throwable leaves
                    // toNetworksStatus.
                    NetworkStatus.MissingAdapter(partner.id, partner.name, "Adapter class ${partner.classname} not found")
                } catch (exception: LinkageError) {
                    NetworkStatus.MissingAdapter(partner.id, partner.name, "Adapter class ${partner.classname} could not be loaded")
                }
            }
        }

    private companion object {
        const val UNKNOWN_VERSION = "Unknown"
    }
}
