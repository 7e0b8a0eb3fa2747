/*
 * Turns each preferences snapshot from an upstream Flow into a map from mapping key to
 * InstanceInitializationInfo. It reads the JSON string stored under the repository's mappings key
 * and parses it with the repository's Gson instance. Each serialized entry is rebuilt from its
 * name and networks. A snapshot that fails to parse is logged and skipped, and the flow keeps
 * collecting. The flow is cold, so parsing runs again for every collector and every upstream
 * emission.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class MediationNetworkMappingFlow(
    private val upstream: Flow<Preferences>,
    private val store: MediationNetworkMappingDataStoreRepository,
) : Flow<Map<String, InstanceInitializationInfo>> {

    /**
     * Each upstream emission yields at most one downstream emission. The downstream emit happens
     * outside the try, so an exception thrown by the collector is not caught or logged here.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, InstanceInitializationInfo>>) {
        upstream.collect { prefs ->
            val mappings = try {
                // A missing key falls back to an empty JSON object, so a store with no saved
                // mapping emits an empty map instead of nothing.
                val json = prefs[store.mediationNetworkMappingsKey] ?: "{}"
                val type = MediationNetworkMappingTypeToken().type
                // The explicit type token gives Gson the generic map type, which a plain class
                // reference cannot express.
                val map = store.gson.fromJson<Map<String, MediationNetworkMappingSerializable>>(json, type)
                val mapped = map.mapValues { (_, serializable) ->
                    InstanceInitializationInfo(serializable.name, serializable.networks)
                }
                // Keys are sorted so the logged list has the same order for the same stored
                // content.
                XMediatorLogger.debug(InitializationLogTags.tag) {
                    "Network mapping loaded: ${mapped.size} mapping(s). " +
                            "Keys: ${mapped.keys.sorted()}"
                }
                mapped
            } catch (error: Throwable) {
                XMediatorLogger.warning(
                    tag = InitializationLogTags.tag,
                    message = { "Failed to load network mapping from DataStore: ${error.message}" }
                )
                // Nothing is emitted when the stored mapping cannot be read
                null
            }
            if (mappings != null) {
                collector.emit(mappings)
            }
        }
    }
}

// Gson type of the stored mappings.
private class MediationNetworkMappingTypeToken : TypeToken<Map<String, MediationNetworkMappingSerializable>>()

// One stored mapping, as written by MediationNetworkMappingDataStoreRepository.
internal data class MediationNetworkMappingSerializable(val name: String?, val networks: Map<String, String>?)

internal fun Flow<Preferences>.mediationNetworkMapping(
    store: MediationNetworkMappingDataStoreRepository
): Flow<Map<String, InstanceInitializationInfo>> = MediationNetworkMappingFlow(this, store)
