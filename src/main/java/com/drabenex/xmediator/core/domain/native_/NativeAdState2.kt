package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * Lifecycle states of a native ad. Each toString returns only the state name, so logging a state
 * never prints its payload.
 */
sealed class NativeAdState2 {

    class Idle : NativeAdState2() {
        override fun toString() = "Idle"
    }

    class Loading(ad: NativeAdLoader) : NativeAdState2() {
        override fun toString() = "Loading"
    }

    class Loaded(val ad: WaterfallLoadedContext) : NativeAdState2() {
        override fun toString() = "Loaded"
    }

    class Showing(val ad: NativeShowListener) : NativeAdState2() {
        override fun toString() = "Showing"
    }

    class FailedToLoad(error: WaterfallResult) : NativeAdState2() {
        override fun toString() = "FailedToLoad"
    }

    class FailedToShow(val error: NativeAdState) : NativeAdState2() {
        override fun toString() = "FailedToShow"
    }

    class Destroyed : NativeAdState2() {
        override fun toString() = "Destroyed"
    }
}
