/*
 * Records an ad opportunity event. It first checks the tracking filter for the event's ad type. It
 * then gathers the placement ids that have an ad ready, from the ad cache and from the loaded-ad
 * registry, and asks the capping engine which rules block the ad space. These results are packed
 * into one batch event and handed to the batch processor. Apart from the injected collaborators
 * and InitRepository, no state is kept between calls.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventFactory
import com.drabenex.xmediator.core.domain.tracking.batch.BatchPayload
import com.drabenex.xmediator.core.domain.tracking.batch.BatchProcessor
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class DefaultAdOpportunityTracker(
    private val batchEventFactory: BatchEventFactory,
    private val batchNotifierService: BatchProcessor,
    private val decisionEngine: CappingEngine,
    private val adCacheServiceFactory: AdCacheRegistry,
    private val loadedAdObjectsRegistry: LoadedAdObjectsRegistry,
) : AdOpportunityTracker {

    /**
     * This is the same object that is used directly as InitRepository further down, so the
     * tracking filter and the ad repository configuration come from one source.
     */
    private val eventFilterRepository = InitRepository

    /**
     * The steps run in a fixed order. When the filter rejects the event, the method returns before
     * any cache lookup or capping evaluation, and nothing is emitted.
     */
    override suspend fun track(event: AdOpportunityEvent) {
        XMediatorLogger.info(Category.adOpportunity) { trackingEventMessage(event) }
        if (eventFilterRepository.getTracking(event.adType).allows(TrackingEventType.AdOpportunity).not()) {
            XMediatorLogger.info(Category.adOpportunity) { eventFilteredOutMessage() }
            return
        }
        // The when has no else branch, so each AdType must map to a cache key; banners use the
        // phone key.
        val adTypeKey = when (event.adType) {
            AdType.BANNER -> AdTypeKey.phone
            AdType.INTERSTITIAL -> AdTypeKey.interstitial
            AdType.REWARDED -> AdTypeKey.rewarded
            AdType.APP_OPEN -> AdTypeKey.appOpen
            AdType.NATIVE -> AdTypeKey.standardNative
        }
        // Ids are read from every ad currently held for this key, so one placement can appear more
        // than once. For example, cache ids [a, a] plus registry ids {b} give placementsReady {a,
        // b} and isReady true.
        val adCacheIdentifiersFromApi = adCacheServiceFactory.repositoryFor(adTypeKey)
            .getAll()
            .map { it.internalLoadResult.placementId }

        // This gathers eager and lazy placement ids from all ad type configs, not only the event's
        // own type. Any registry entry whose placement id appears here is left out below.
        val allAdRepositoryProviderIds = InitRepository.adRepositoryData.adTypeConfigs
            .flatMap { adRepositoryData -> adRepositoryData.eagerPlacements + adRepositoryData.lazyPlacements }
            .map { it.placementId }

        // Placements served through the ad repository are already counted from the cache above
        val identifiersFromBlockingMediation = loadedAdObjectsRegistry.loadedAdObjects.values
            .filter { it.first == event.adType }
            .map { it.second }
            .filterNot { allAdRepositoryProviderIds.contains(it) }
            .toSet()

        // Cache ids come first, then blocking-mediation ids; an empty result makes isReady
        // false.
        val adUnitIds = adCacheIdentifiersFromApi + identifiersFromBlockingMediation
        // Capping is evaluated for the pair of ad type and ad space.
        val evaluation = decisionEngine.evaluate(
            event.adType,
            event.adSpace
        )
        // isCapped is derived from blockedBy, so it is true exactly when activeRuleIds is
        // non-empty.
        val payload = BatchPayload.AdOpportunity(
            adType = event.adType,
            adSpace = event.adSpace,
            isReady = adUnitIds.isNotEmpty(),
            isCapped = evaluation.blockedBy.isNotEmpty(),
            placementsReady = adUnitIds.toSet(),
            activeRuleIds = evaluation.blockedBy.toSet(),
        )
        // A null id makes the factory generate a random one.
        val batchEvent = batchEventFactory.createEvent(
            id = null,
            event = TrackingEventType.AdOpportunity,
            payload = payload
        )
        XMediatorLogger.info(Category.adOpportunity) { batchEventAddedMessage(batchEvent) }
        // Handing the event to the processor is the method's only output; the event is neither
        // returned nor stored here.
        batchNotifierService.process(batchEvent)
    }

    private fun eventFilteredOutMessage() = "Event was filtered out: ${TrackingEventType.AdOpportunity}"

    private fun trackingEventMessage(event: AdOpportunityEvent) = "Tracking ad opportunity event: $event"

    private fun batchEventAddedMessage(batch: BatchEvent) = "Adding batch event with payload ${batch.payload}"
}
