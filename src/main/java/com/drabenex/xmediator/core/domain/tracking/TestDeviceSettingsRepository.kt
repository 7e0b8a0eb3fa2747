/*
 * Contract for reading and saving the test-device flag and for reading whether shake detection is
 * on; every call suspends.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Whether the backend marked this device as a test device; test devices record viewer events and open the suite on shake. */
interface TestDeviceSettingsRepository {
    suspend fun isTestDevice(): Boolean
    suspend fun isShakeDetectionEnabled(): Boolean
    suspend fun saveTestDevice(isTestDevice: Boolean)
}
