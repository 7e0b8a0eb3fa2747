/*
 * Creates settings requests. The flags and app details are fixed at construction, and device and
 * user data are read when the request is built.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/** Builds the settings request from the current device and user properties. */
internal class SettingsRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userProperties: UserPropertiesRepository
) {
    /**
     * The device and user properties are read on every call, so a later call reflects any changes.
     */
    fun create(): SettingsRequest =
        SettingsRequest(appDetails, test, verbose, deviceProvider.getDevice(), userProperties.current)
}
