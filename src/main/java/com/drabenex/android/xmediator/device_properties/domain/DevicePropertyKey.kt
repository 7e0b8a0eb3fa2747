/*
 * Wraps a DeviceProperty as a map key; as a data class, two keys with the same property are equal.
 */
package com.drabenex.android.xmediator.device_properties.domain

/** Key under which a device property is stored. */
data class DevicePropertyKey(val property: DeviceProperty) {
    companion object {
        /**
         * Same as calling the constructor.
         */
        fun of(property: DeviceProperty): DevicePropertyKey = DevicePropertyKey(property)
    }
}
