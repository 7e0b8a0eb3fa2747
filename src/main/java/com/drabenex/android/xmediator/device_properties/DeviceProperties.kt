/*
 * Holds collected device properties in a process-wide concurrent map keyed by DevicePropertyKey,
 * where a null value removes the entry.
 */
package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.DevicePropertyKey
import java.util.concurrent.ConcurrentHashMap

/** Process-wide store of device properties collected during initialization (e.g. the advertising id). */
object DeviceProperties {
    /**
     * ConcurrentHashMap allows set to be called from several threads and rejects null values,
     * which is another reason null is handled as a removal.
     */
    private val values = ConcurrentHashMap<DevicePropertyKey, String>()

    /** A null value removes the property, so a missing id never keeps a stale one. */
    fun set(property: Pair<DevicePropertyKey, String?>) {
        val (key, value) = property
        if (value == null) values.remove(key) else values[key] = value
    }
}
