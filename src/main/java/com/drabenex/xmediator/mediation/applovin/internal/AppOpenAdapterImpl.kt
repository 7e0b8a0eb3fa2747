/*
 * Adapts an AppOpenParams object to the AppOpenAdapter contract by forwarding every property and
 * call to it, so listener state lives in appOpen rather than here. A plain show goes to
 * appOpen.show, while a show with an ad space goes to appOpen.onShowed.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace

internal class AppOpenAdapterImpl(
    private val appOpen: AppOpenParams,
) : AppOpenAdapter(),
    ShowableFromAdSpace {

    override var loadListener: LoadableListener?
        get() = appOpen.loadListener
        set(value) {
            appOpen.loadListener = value
        }

    override var showListener: AdapterShowListener?
        get() = appOpen.showListener
        set(value) {
            appOpen.showListener = value
        }

    override fun isReady(): Boolean {
        return appOpen.isReady()
    }

    override fun onDestroy() {
        appOpen.destroy()
    }

    override fun onLoad() {
        // The anonymous LoadCallback2 overrides nothing, so whatever defaults that interface
        // declares handle the load outcome.
        appOpen.load(object : LoadCallback2 {})
    }

    override fun onShowed(activity: Activity) {
        appOpen.show(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        appOpen.onShowed(activity, adSpace)
    }
}
