/*
 * Lists the device properties the SDK can collect.
 */
package com.drabenex.android.xmediator.device_properties.domain

/** Device properties the SDK collects. */
enum class DeviceProperty {
    ADS_IFA,
}
