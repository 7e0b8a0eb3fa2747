/*
 * Saving writes one string preference inside a DataStore edit transaction. Loading takes the first
 * emitted preferences snapshot, maps it to that string and parses it with Gson.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

/** Keeps the session stats configuration as JSON in DataStore; a missing or unreadable one gives the default. */
internal class DataStoreStatsSnapshotRepository(
    private val dataStore: DataStore<Preferences>,
    private val gson: Gson,
) : SegmentationSessionConfigurationRepository {

    override suspend fun saveConfiguration(config: SessionReportSnapshot) {
        dataStore.edit { it[PreferencesKeys2.sessionConfig] = gson.toJson(config) }
    }

    override suspend fun loadConfiguration(): SessionReportSnapshot {
        // MappingFlowCollector is handed this flow's collector. firstOrNull stops collecting after
        // the first value, so the read ends instead of following later changes, and it yields null
        // if nothing is emitted.
        val json = flow<String?> { dataStore.data.collect(MappingFlowCollector(this)) }.firstOrNull()
        // Malformed JSON throws inside runCatching and becomes null, which falls back to DEFAULT
        // just as a missing key does.
        return json?.let { runCatching { gson.fromJson(it, SessionReportSnapshot::class.java) }.getOrNull() }
            ?: SessionReportSnapshot.DEFAULT
    }
}
