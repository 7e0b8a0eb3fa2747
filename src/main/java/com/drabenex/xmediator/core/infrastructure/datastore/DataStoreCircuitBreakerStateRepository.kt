/*
 * Stores the breaker's failure count and open-until time as two preferences, which are read one at
 * a time and written together.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.actions.CircuitBreakerStateRepository
import kotlinx.coroutines.flow.first

/** Keeps the breaker's failure count and open-until time across app launches. */
class DataStoreCircuitBreakerStateRepository(
    private val dataStore: DataStore<Preferences>
) : CircuitBreakerStateRepository {

    /**
     * Each getter reads its own snapshot, so two separate calls may see values from different
     * saves. Absent keys read as 0 and 0L, the same as a fresh install.
     */
    override suspend fun getFailures(): Int = dataStore.data.first()[failuresKey] ?: 0

    override suspend fun getOpenUntil(): Long = dataStore.data.first()[openUntilKey] ?: 0L

    override suspend fun save(failures: Int, openUntil: Long) {
        // Both values are set in one edit, so a stored count is never paired with an open-until
        // time from another save.
        dataStore.edit {
            it[failuresKey] = failures
            it[openUntilKey] = openUntil
        }
    }

    private companion object {
        val failuresKey = intPreferencesKey("circuit_breaker_failures")
        val openUntilKey = longPreferencesKey("circuit_breaker_open_until")
    }
}
