/*
 * Carries what the settings fetch sends: app metadata, the test and verbose flags, the device and
 * the user properties.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.Device

internal data class SettingsRequest(
    val metadata: AppDetails,
    val test: Boolean,
    val verbose: Boolean,
    val device: Device,
    val userProperties: UserProperties
)
