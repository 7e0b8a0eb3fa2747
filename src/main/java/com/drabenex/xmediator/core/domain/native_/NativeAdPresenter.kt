/*
 * Declared as a fun interface, so a suspending lambda can implement it.
 */
package com.drabenex.xmediator.core.domain.native_

/**
 * Suspends until the caller decides the ad may be presented.
 */
internal fun interface NativeAdPresenter {
    suspend fun shouldPresentAd(nativeAd: NativeAd)
}
