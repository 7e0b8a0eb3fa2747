/*
 * Takes purchase and ad opportunity events and hands each to its tracker inside a coroutine
 * launched on the given scope, so track returns before the tracking work runs. Both launches carry
 * the same empty exception handler.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseTrackingApi
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EventTracker internal constructor(
    private val scope: CoroutineScope,
    private val purchaseEventTracker: PurchaseTrackingApi,
    private val adOpportunityEventTracker: AdOpportunityTracker,
) {
    /**
     * An empty handler: any exception delivered to it is dropped.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    fun track(purchaseEvent: PurchaseEvent) {
        scope.launch(exceptionHandler) {
            purchaseEventTracker.trackPurchase(purchaseEvent)
        }
    }

    fun track(adOpportunityEvent: AdOpportunityEvent) {
        scope.launch(exceptionHandler) {
            adOpportunityEventTracker.track(adOpportunityEvent)
        }
    }
}
