/*
 * Internal lifecycle of a native ad. Each state carries what its stage needs: the waterfall
 * context once loaded, the adapter once presented, or the cause of a failure.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * Lifecycle states of a native ad. Each toString returns only the state name, so logging a state
 * never prints its payload.
 */
internal sealed class NativeAdStatus {

    /**
     * Idle and Destroyed are plain classes without equals, so compare them with is rather than ==.
     */
    class Idle : NativeAdStatus() {
        override fun toString() = "Idle"
    }

    class Loading(ad: NativeAdLoader) : NativeAdStatus() {
        override fun toString() = "Loading"
    }

    class Loaded(val context: WaterfallLoadedContext) : NativeAdStatus() {
        override fun toString() = "Loaded"
    }

    class Presented(val loadedAdapter: LoadedNativeAdapter) : NativeAdStatus() {
        override fun toString() = "Presented"
    }

    class LoadFailed(val error: WaterfallResult) : NativeAdStatus() {
        override fun toString() = "LoadFailed"
    }

    /**
     * Failed wraps a public NativeAdState as its cause, while LoadFailed holds the WaterfallResult
     * of a failed load.
     */
    class Failed(val error: NativeAdState) : NativeAdStatus() {
        override fun toString() = "Failed"
    }

    class Destroyed : NativeAdStatus() {
        override fun toString() = "Destroyed"
    }
}
