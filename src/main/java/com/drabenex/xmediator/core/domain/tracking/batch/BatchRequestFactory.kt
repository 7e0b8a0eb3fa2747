/*
 * Holds the app details that EventBatcher copies into every batch request it builds.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

class BatchRequestFactory(val appDetails: AppDetails) {
    private val sessionParamsRepository = InitRepository
}
