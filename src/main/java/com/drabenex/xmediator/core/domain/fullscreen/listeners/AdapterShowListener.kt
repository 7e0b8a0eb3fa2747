/*
 * Defines the callbacks an adapter sends while showing. onNetworkImpression has a bare form and a
 * form that carries eCPM and extras.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** Show callbacks a network adapter reports while its ad is on screen. */
interface AdapterShowListener {
    fun onShowed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
    fun onClicked()
    fun onDismissed()
    fun onNetworkImpression()
    fun onNetworkImpression(info: AdapterImpressionInfo)
}
