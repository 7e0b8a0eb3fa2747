/*
 * Pushes adapter settings into the global Google Mobile Ads request configuration. Each method
 * copies the current configuration into a builder, changes one setting and sets it back, so the
 * other settings are kept.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Application
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

internal object GoogleAdsSdkConfigurator {
fun updateTestMode(debug: Boolean, context: Application) {
    val testDeviceIds = mutableListOf<String>()
    // takeIf yields null when debug is false, so nothing is added and the empty list clears any
    // test device IDs set earlier; when debug is true, a fixed ID and this device's ID are added.
    testDeviceIds.takeIf { debug }?.addAll(
        listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            DeviceInformation(context).deviceId,
        )
    )
    val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(
        testDeviceIds
    ).build()
    MobileAds.setRequestConfiguration(requestConfiguration)
}

fun updateTagForAgeRestrictedTreatment(isChildDirected: Boolean?) {
    // A null flag leaves the configuration untouched.
    isChildDirected ?: return
    val request = MobileAds.getRequestConfiguration().toBuilder()
    val tagValue = if (isChildDirected) {
        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
    } else {
        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
    }
    request.setTagForChildDirectedTreatment(tagValue)
    MobileAds.setRequestConfiguration(request.build())
}
}
