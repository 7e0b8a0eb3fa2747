/*
 * Opens AppLovin's on-device debugger screens: each function gets the SDK instance for the given
 * context and shows a debugger, or logs a warning under the AppLovin tag when no instance is
 * returned.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context

import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.LogTags

fun openCreativeDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        // The creative debugger setting is switched on before it is shown, while the mediation
        // debugger path below sets no flag.
        sdk.settings.isCreativeDebuggerEnabled = true
        sdk.showCreativeDebugger()
    } else {
        XMediatorLogger.warning(LogTags.appLovin) {
            "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}

fun openMediationDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        sdk.showMediationDebugger()
    } else {
        XMediatorLogger.warning(LogTags.appLovin) {
            "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}
