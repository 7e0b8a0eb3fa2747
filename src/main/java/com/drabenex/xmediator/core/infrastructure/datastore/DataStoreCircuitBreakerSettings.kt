/*
 * Persists the circuit breaker settings as one JSON string preference through Gson. The suspending
 * save writes it, and getSettings reads it back synchronously.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerSettingsProvider
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerDto
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Stores the settings as JSON; reads block, since the container reads them while building members. */
class DataStoreCircuitBreakerSettings(private val dataStore: DataStore<Preferences>) : CircuitBreakerSettingsProvider {
    private val gson = Gson()

    override fun getSettings(): CircuitBreakerDto? = runBlocking {
        // Only the first snapshot DataStore emits is read. An absent key gives null, the same
        // result a reader sees after save(null).
        dataStore.data.first()[settingsKey]?.let { gson.fromJson(it, CircuitBreakerDto::class.java) }
    }

    override suspend fun save(settings: CircuitBreakerDto?) {
        dataStore.edit {
            // Saving null deletes the key instead of storing a JSON null, so a later getSettings
            // returns null rather than failing to parse.
            if (settings == null) it.remove(settingsKey) else it[settingsKey] = gson.toJson(settings)
        }
    }

    private companion object {
        val settingsKey = stringPreferencesKey("circuit_breaker_settings")
    }
}
