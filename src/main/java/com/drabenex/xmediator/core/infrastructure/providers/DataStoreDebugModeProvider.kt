/*
 * Persists the backend's test-device flag as one boolean preference and reads it back. Shake
 * detection simply follows that flag. Reads take the current snapshot of the DataStore and writes
 * go through edit, so a save is seen by the next read.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import kotlinx.coroutines.flow.first

/** Whether the backend marked this device as a test device (init response), kept in the DataStore. */
internal class DataStoreDebugModeProvider(
    private val dataStore: DataStore<Preferences>,
) : TestDeviceSettingsRepository {

    /**
     * Only the first emission of the data flow is taken, which is the current snapshot. A device
     * that was never saved reads as false.
     */
    override suspend fun isTestDevice(): Boolean = dataStore.data.first()[testDeviceKey] ?: false

    /** The debugging suite opens on shake only on test devices. */
    override suspend fun isShakeDetectionEnabled(): Boolean = isTestDevice()

    override suspend fun saveTestDevice(isTestDevice: Boolean) {
        dataStore.edit { it[testDeviceKey] = isTestDevice }
    }

    private companion object {
        val testDeviceKey = booleanPreferencesKey("xmediator_is_test_device")
    }
}
