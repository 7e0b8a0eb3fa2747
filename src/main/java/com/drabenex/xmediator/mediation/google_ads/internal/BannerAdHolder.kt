/*
 * Declares the state a banner adapter exposes, so the shared listener and estimation code can work
 * on any banner without knowing its class: its logger, show listener, load params, view, coroutine
 * scope and eCPM calculator.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.CoroutineScope

/** A banner whose load may wait for an eCPM estimate: what BannerAdListener2 and EcpmEstimationJob read from it. */
internal interface BannerAdHolder : Loadable, Expirable {
    val logger: AdLogger
    val adQualityLogger: ExpirationHolder
    val showListener: AdapterShowListener?
    val loadParams: AdLoadParams
    val adView: AdView?
    var scope: CoroutineScope?
    val ecpmCalculator: EcpmCalculator
}
