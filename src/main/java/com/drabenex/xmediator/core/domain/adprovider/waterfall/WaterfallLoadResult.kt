/*
 * Wraps a loaded Loadable and its InternalLoadResult as a LoadResult3. The fallback loadable is
 * the same object as the primary one. Expiration listeners attach only when the
 * reported-expiration toggle is on and the loadable implements Expirable.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class WaterfallLoadResult(
    private val loadable: Loadable,
    private val loadResult: InternalLoadResult
) : LoadResult3 {

    override fun getLoadable(): Loadable = loadable

    override fun getLoadResult(): InternalLoadResult = loadResult

    override fun getFallbackLoadable(): Loadable = loadable

    override fun addListener(listener: AdapterExpirationListener) {
        // With the toggle off, or with a loadable that is not Expirable, the listener is dropped
        // without notice.
        if (XMediatorToggles.isAdReportedExpirationEnabled) {
            val expirable = loadable as? Expirable
            expirable?.expirationListener = listener
        }
    }
}
