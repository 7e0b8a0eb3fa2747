/*
 * Loads a native ad through the environment, then asks it to present if ready.
 */
package com.drabenex.xmediator.core.domain.native_

internal class NativeAdLoadLambda(private val repository: NativeEnvironment, private val nativeAd: NativeAd) {

    suspend operator fun invoke() {
        repository.loadAd(nativeAd)
        repository.presentIfReady()
    }
}
