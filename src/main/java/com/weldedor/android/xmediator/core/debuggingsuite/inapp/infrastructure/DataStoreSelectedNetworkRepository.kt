/*
 * Keeps the selected network name in Preferences DataStore under one string key, so a choice
 * survives restarts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import kotlinx.coroutines.flow.firstOrNull

/** Persists the selection so an in-app test goes on after the app restarts. */
internal class DataStoreSelectedNetworkRepository(private val dataStore: DataStore<Preferences>) : SelectedNetworkRepository {
    /**
     * Reads one snapshot of the preferences; null when the key is absent or the data flow ends
     * without a value.
     */
    override suspend fun get(): String? = dataStore.data.firstOrNull()?.get(selectedNetworkKey)

    override suspend fun save(networkName: String) {
        // edit applies the change atomically and replaces any earlier name.
        dataStore.edit { it[selectedNetworkKey] = networkName }
    }

    override suspend fun clear() {
        // Removing an absent key leaves the preferences unchanged.
        dataStore.edit { it.remove(selectedNetworkKey) }
    }

    private companion object {
        /**
         * This string is the persisted key name, so changing it makes stored selections
         * unreadable.
         */
        val selectedNetworkKey = stringPreferencesKey("debugging_suite_selected_network")
    }
}
