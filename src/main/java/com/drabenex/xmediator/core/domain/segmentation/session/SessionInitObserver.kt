package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.domain.initialization.InitCallback
import kotlinx.coroutines.launch

/**
 * Registered on session changes; each completed change reruns segmentation off the caller's
 * thread.
 */
class SessionInitObserver(
    val service: SegmentationService,
) : InitCallback {
    override fun onComplete() {
        service.scope.launch(service.dispatchers.background) {
            startSegmentation(service)
        }
    }
}
