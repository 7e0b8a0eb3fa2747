/*
 * Builds a fresh Device snapshot on every call from Build constants, the resource configuration,
 * ActivityManager memory figures and the current WebView package.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/** Describes this device from the OS: make, model, OS version, memory and the WebView in use. */
class DefaultDeviceInfoProvider(private val context: Context) : DeviceProvider {

    override fun getDevice(): Device {
        val memory = ActivityManager.MemoryInfo()
        // When the activity service is unavailable, the memory fields are sent as null rather than
        // as the unfilled MemoryInfo's values.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.getMemoryInfo(memory)
        // getCurrentWebViewPackage needs API 26. Below that, or when it returns null, both WebView
        // fields are null.
        val webView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WebView.getCurrentWebViewPackage() else null
        return Device(
            deviceType = if (context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP) "tablet" else "phone",
            make = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "android",
            osVersion = Build.VERSION.RELEASE,
            osvr = Build.VERSION.SDK_INT,
            memoryFree = activityManager?.let { memory.availMem },
            memoryThreshold = activityManager?.let { memory.threshold },
            memoryTotal = activityManager?.let { memory.totalMem },
            webViewPackage = webView?.packageName,
            webViewVersion = webView?.versionName,
        )
    }

    private companion object {
        /**
         * Smallest screen width in dp from which the device counts as a tablet: 600 gives tablet,
         * and 411 gives phone.
         */
        const val TABLET_MIN_WIDTH_DP = 600
    }
}
