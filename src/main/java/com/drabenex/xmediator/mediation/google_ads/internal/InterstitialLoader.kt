/*
 * Declares what an interstitial must expose so shared code can log for it and estimate its eCPM.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/** An interstitial whose load is reported after its eCPM is estimated (InterstitialLoadCoroutine). */
internal interface InterstitialLoader : Loadable {
    val logger: AdLogger
    val ecpmCalculator: EcpmCalculator

    interface LoadCallback
}
