// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.callbacks.StartCallback

/** Starting completes on the main thread, with no error. */
object Chartboost {
    @JvmStatic
    fun startWithAppId(context: Context, appId: String, appSignature: String, onStarted: StartCallback) {
        // The credentials are ignored here; the Chartboost SDK starts with them.
        Handler(Looper.getMainLooper()).post { onStarted.onStartCompleted(null) }
    }
}
