/*
 * Keeps MediationNetworkMappingMemory in step with the mappings stored in DataStore.
 * updateMappings always replaces the in-memory map but writes to disk only when the
 * mediationNameMappingsCacheEnabled toggle is on. restoreMappings copies the stored map into
 * memory, and cleanAll empties both.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class MediationNetworkMappingService(
    private val dataStoreRepository: MediationNetworkMappingDataStoreRepository
) {
    suspend fun updateMappings(mappings: Map<String, InstanceInitializationInfo>) {
        XMediatorLogger.debug(InitializationLogTags.tag) {
            "MediationNetworkMappingService#updateMappings: $mappings"
        }
        MediationNetworkMappingMemory.mappings = mappings
        if (XMediatorToggles.mediationNameMappingsCacheEnabled) {
            dataStoreRepository.saveMappings(mappings)
        }
    }

    suspend fun cleanAll() {
        XMediatorLogger.debug(InitializationLogTags.tag) { "MediationNetworkMappingService#cleanAll" }
        MediationNetworkMappingMemory.mappings = emptyMap()
        // Writes "{}", the JSON of an empty map, directly rather than through saveMappings. This
        // write runs whatever the cache toggle says, and any failure here is not caught.
        dataStoreRepository.dataStore.edit { preferences ->
            preferences[dataStoreRepository.mediationNetworkMappingsKey] = "{}"
        }
    }

    suspend fun restoreMappings() {
        val mappings = dataStoreRepository.loadMappings()
        // Memory is replaced even when nothing is stored, in which case it becomes an empty map.
        MediationNetworkMappingMemory.mappings = mappings
        XMediatorLogger.debug(InitializationLogTags.tag) {
            "MediationNetworkMappingService#restoreMappings: $mappings"
        }
    }
}
