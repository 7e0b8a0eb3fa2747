/*
 * Holds the placement id together with the logger, tracker factory and ad provider service that a
 * load for that placement needs.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

/**
 * The uuid generator is a plain constructor parameter, so it is not kept as a property.
 */
internal class AdLoadRequest(
    val placementId: String,
    val adTypeLogger: AdTypeLogger,
    val adNotifierProvider: AdLifecycleTrackerFactory,
    val adProviderService: AdProviderService,
    uuidGenerator: UuidGenerator
)
