/*
 * Stores mediation network mappings in a Preferences DataStore as one JSON string under a single
 * key, and reads them back. saveMappings reduces each entry to a serializable form, encodes the
 * map with Gson and writes it in a single edit. Any failure while saving is logged as a warning
 * and swallowed, so callers never see a save error. loadMappings takes the first value that the
 * mediationNetworkMapping extension produces from the DataStore flow and falls back to an empty
 * map when that is null.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull

internal class MediationNetworkMappingDataStoreRepository(
    val dataStore: DataStore<Preferences>,
    val gson: Gson
) {
    /**
     * MediationNetworkMappingService.cleanAll also writes this key directly, setting it to "{}".
     */
    val mediationNetworkMappingsKey =
        stringPreferencesKey(name = "mediation_network_mappings")

    suspend fun saveMappings(mappings: Map<String, InstanceInitializationInfo>) {
        try {
            // Only name and networks are kept from each entry; any other field of
            // InstanceInitializationInfo is lost on a save and load round trip.
            val serializedMappings = mappings.mapValues { (_, initInfo) ->
                MediationNetworkMappingSerializable(
                    name = initInfo.name,
                    networks = initInfo.networks
                )
            }
            val jsonString = gson.toJson(serializedMappings)
            // The edit replaces the whole stored string, so keys from an earlier save that are
            // missing from mappings are dropped.
            dataStore.edit { preferences ->
                preferences[mediationNetworkMappingsKey] = jsonString
            }
            XMediatorLogger.debug(InitializationLogTags.tag) {
                "Saved mediation names mappings to datastore. Content json is: $jsonString"
            }
        } catch (e: Throwable) {
            XMediatorLogger.warning(InitializationLogTags.tag) {
                "Failed to save mediation names mappings: $e"
            }
        }
    }

    suspend fun loadMappings(): Map<String, InstanceInitializationInfo> {
        return dataStore.data
            .mediationNetworkMapping(this@MediationNetworkMappingDataStoreRepository)
            .firstOrNull() ?: emptyMap()
    }
}
