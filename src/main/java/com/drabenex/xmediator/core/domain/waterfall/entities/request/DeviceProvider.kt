/*
 * Lets request code obtain a Device without knowing how it is built.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.Device

/** Supplies the current device description sent with requests and events. */
interface DeviceProvider {
    fun getDevice(): Device
}
