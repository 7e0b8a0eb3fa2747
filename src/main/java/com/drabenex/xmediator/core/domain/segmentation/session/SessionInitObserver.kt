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

// Registers the current session in the stats store and starts its periodic duration updates.
internal suspend fun startSegmentation(service: SegmentationService) {
    service.segmentationSessionRepository.addSession(service.sessionManager.session)
    service.startSessionUpdater()
}
