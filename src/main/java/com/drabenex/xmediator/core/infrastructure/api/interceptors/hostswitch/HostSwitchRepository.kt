/*
 * Reads and writes one string preference holding the switched-to host. getSelectedHost takes the
 * first snapshot the DataStore emits and returns null when nothing was ever saved.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/** Keeps the host that was switched to across app launches. */
class HostSwitchRepository(private val dataStore: DataStore<Preferences>) {

    suspend fun getSelectedHost(): String? = dataStore.data.first()[selectedHostKey]

    suspend fun setSelectedHost(host: String) {
        // edit suspends until the change is written, so the host is persisted before select
        // returns.
        dataStore.edit { it[selectedHostKey] = host }
    }

    private companion object {
        val selectedHostKey = stringPreferencesKey("host_switch_selected_host")
    }
}
