package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.DefaultLeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector

internal class ShowListenerBannerAdapter(
    private val bannerAdapter: BannerAdapter
) : BannerAdapter by bannerAdapter {

    private val leakDetector: LeakDetector = DefaultLeakDetector
    private val pendingCallbacks = mutableListOf<PendingCallback>()

    /**
     * Callbacks already received are handed to the new listener before it is stored, then cleared.
     * Setting null drops them without delivery.
     */
    override var showListener: AdapterShowListener? = null
        set(value) {
            val previousCallbacks = pendingCallbacks.toMutableList()
            pendingCallbacks.clear()

            for (callback in previousCallbacks) {
                value?.let { dispatchTo(it, callback) }
            }
            field = value
        }

    init {
        // The wrapped adapter reports through the bridge, so its callbacks pass through onCallback
        // and are buffered.
        bannerAdapter.showListener = ShowListenerBridge(this)
    }

    // Forwards the callback to the current listener, or keeps it for a listener set later
    internal fun onCallback(callback: PendingCallback) {
        val listener = showListener
        // The callback is kept only when no listener is set, so each callback is delivered once.
        if (listener != null) dispatchTo(listener, callback) else pendingCallbacks.add(callback)
    }

    /**
     * The wrapped adapter's listener is cleared only after destroy, so callbacks emitted during
     * destroy still reach the bridge.
     */
    override fun destroy() {
        leakDetector.release(bannerAdapter)
        bannerAdapter.destroy()
        bannerAdapter.showListener = null
    }
}
