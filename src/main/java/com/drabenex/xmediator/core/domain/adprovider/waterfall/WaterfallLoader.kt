/*
 * Loads an ad for one placement by asking the repository for a waterfall, running its instances,
 * and, when the waterfall names a next phase, running a second postbid waterfall. requestWaterfall
 * stores the custom properties and registers the request in stats. It builds and sends the request
 * on the io dispatcher, then switches to the main dispatcher to run executeWaterfall with client
 * bid params merged into the matching instances. executeWaterfall runs one phase through
 * runWaterfallPhase and either finishes or hands off to resolvePostbidResult, which runs the
 * complementary waterfall and picks which phase's result to return. The stored customProperties is
 * shared state read by every later step, so requestWaterfall must run before the others for them
 * to see the current properties.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.stats.InstanceWinStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.WaterfallAdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstancesResult
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallRunner
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

/**
 * Results are Either values: success carries the winning loadable with its InternalLoadResult, and
 * error carries a WaterfallResult such as NoFill or RequestError.
 */
internal class WaterfallLoader(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequest2,
    private val repository: WaterfallAdLifecycle,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider2,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val loadResultNotifier: LoadResultNotifier,
    private val adType: AdType,
    private val instanceResolverFactory: WaterfallContext,
    private val internalLoadResultFactory: WaterfallResultBuilder
) {
    /**
     * Starts as an empty CustomProperties and is replaced on each requestWaterfall call; the phase
     * methods read it instead of taking properties as an argument.
     */
    private var customProperties = CustomProperties()

    init {
        // Builds a resolver once on construction; the result is not kept.
        createWaterfallRunner(null)
    }

    /**
     * Delegates to the factory with this loader's placement id; a null useCache is passed through
     * as is, as the init block does.
     */
    fun createWaterfallRunner(useCache: Boolean?): WaterfallAdLoader =
        instanceResolverFactory.create(placementId, useCache)

    suspend fun requestWaterfall(
        waterfallAdLifecycle: AdLifecycle,
        bidResults: BidResults,
        customProperties: CustomProperties
    ): Either<WaterfallResult, WaterfallLoadResult> {
        // Stored before anything else so that executeWaterfall, resolvePostbidResult and
        // runWaterfallPhase use the properties of this request.
        this.customProperties = customProperties
        // The request is registered before the base stats that go into the request body are read.
        statsRepository.registerRequest(placementId)
        val baseStatsData = statsRepository.getBaseStats(placementId)
        val lifecycleId = waterfallAdLifecycle.lifecycleId
        // The request is built from the lifecycle, the bid results, the stored properties and the
        // base stats, and is sent on the io dispatcher.
        val waterfallRequestResult = withContext(dispatchers.io) {
            repository.getWaterfall(
                waterfallRequestFactory.buildRequest(
                    waterfallAdLifecycle,
                    bidResults,
                    this@WaterfallLoader.customProperties,
                    baseStatsData
                )
            )
        }
        return when (waterfallRequestResult) {
            is Either.Success -> withContext(dispatchers.main) {
                logStartWaterfall(waterfallRequestResult.value)
                // The server's waterfall is enriched with the client bid params before any
                // instance runs.
                executeWaterfall(waterfallRequestResult.value.withClientBids(bidResults))
            }

            is Either.Error -> {
                // The failure goes to the notifier under the lifecycle id, and the same error is
                // returned unchanged.
                loadResultNotifier.notifyFailedRequest(lifecycleId, waterfallRequestResult.error)
                error(waterfallRequestResult.error)
            }
        }
    }

    /**
     * Hands each successful client bid's params (the bid's ad among them) to the waterfall instance
     * of the same partner name and instance id, whose adapter reads them.
     */
    private fun Waterfall.withClientBids(bidResults: BidResults) = copy(instances = instances.map { instance ->
        bidResults.clientResults.firstOrNull { it.info.name == instance.name && it.info.instance.instanceId == instance.id }
            ?.result?.getValue()?.let { instance.copy(params = instance.params + it.params) } ?: instance
    })

    /**
     * Runs one phase, then builds an InternalLoadResult from the instance results and the winning
     * instance's adapter configuration, which is null when nothing won.
     */
    suspend fun executeWaterfall(waterfall: Waterfall): Either<WaterfallResult, WaterfallLoadResult> {
        val waterfallInstancesResult = runWaterfallPhase(waterfall)

        val postbidResult = internalLoadResultFactory.buildResult(
            placementId,
            adType,
            waterfall,
            customProperties,
            waterfallInstancesResult.internalInstancesResult,
            waterfallInstancesResult.instanceSuccessResolutionInfo?.adapterConfiguration,
        )

        // With a next phase, notification is left to resolvePostbidResult; with none, the notifier
        // is told here. Each path makes exactly one notifier call.
        return waterfall.nextPhase?.let { resolvePostbidResult(postbidResult, it, waterfallInstancesResult) }
            ?: run {
                loadResultNotifier.notifyLoadResult(postbidResult)
                // With no winning loadable the result is still returned, wrapped in NoFill, so the
                // caller gets the phase data.
                waterfallInstancesResult.getSuccessLoadable()?.let {
                    success(WaterfallLoadResult(it, postbidResult))
                } ?: error(WaterfallResult.NoFill(postbidResult))
            }
    }

    /**
     * Sends the first phase's result with the next phase to the repository and runs the waterfall
     * it returns. If the request fails, the first phase's outcome is kept.
     */
    suspend fun resolvePostbidResult(
        postbidResult: InternalLoadResult,
        nextPhase: Phase,
        waterfallInstancesResult: WaterfallInstancesResult
    ): Either<WaterfallResult, WaterfallLoadResult> {
        logResolveNextPhase(nextPhase)

        // The postbid request carries two empty bid lists; client bids are sent only with the
        // first request.
        val bidResults = BidResults(emptyList(), emptyList())
        // The base stats are read again here instead of reusing those from requestWaterfall.
        val baseStatsData = statsRepository.getBaseStats(placementId)
        val postbidRequestResult = withContext(dispatchers.io) {
            repository.getWaterfall(
                waterfallRequestFactory.runWaterfall(
                    postbidResult,
                    nextPhase,
                    bidResults,
                    customProperties,
                    baseStatsData
                )
            )
        }

        // getValue yields null for an error, so the check below also catches a success without a
        // waterfall.
        val waterfall = postbidRequestResult.getValue()
        return when {
            // A failed postbid request falls back to the main phase result.
            !postbidRequestResult.isSuccess() || waterfall == null -> {
                // A message exists only for an Error; the null-value success case logs "null".
                val message = if (postbidRequestResult is Either.Error) {
                    postbidRequestResult.error.httpError.message
                } else null
                logPostbidRequestFailed(message)

                logReturningPreviousResult()
                loadResultNotifier.notifyLoadResult(postbidResult)
                waterfallInstancesResult.getSuccessLoadable()?.let {
                    success(WaterfallLoadResult(it, postbidResult))
                } ?: error(WaterfallResult.NoFill(postbidResult))
            }

            else -> runWaterfallPhase(waterfall).let { instanceResult ->
                val complementaryResult = internalLoadResultFactory.buildResult(
                    placementId,
                    adType,
                    waterfall,
                    customProperties,
                    instanceResult.internalInstancesResult,
                    instanceResult.instanceSuccessResolutionInfo?.adapterConfiguration,
                )

                // The postbid result wins if it has a network; otherwise the main phase result is
                // used if it had one; otherwise it is a NoFill. Example: the main phase fills and
                // postbid does not, so the second branch returns the main loadable with
                // postbidResult.
                when {
                    complementaryResult.hasNetwork -> {
                        logPostbidMatched()
                        logPostbidMatchedDebug(complementaryResult)
                        loadResultNotifier.notifyRequest(complementaryResult.firstSuccess, complementaryResult)
                        instanceResult.getSuccessLoadable()?.let {
                            success(WaterfallLoadResult(it, complementaryResult))
                        } ?: run {
                            logPostbidMatchedWithNullLoadable()
                            // A network reported without a loadable becomes a RequestError instead
                            // of a NoFill.
                            error(WaterfallResult.RequestError(HttpError.Unexpected("Loadable null")))
                        }
                    }

                    postbidResult.hasNetwork -> {
                        logPostbidNoFill()
                        logMainPhaseLoadedFallback()
                        logPostbidNoFillDebug(complementaryResult)
                        // The first success reported is the main phase's, paired with the postbid
                        // result data.
                        loadResultNotifier.notifyRequest(postbidResult.firstSuccess, complementaryResult)
                        waterfallInstancesResult.getSuccessLoadable()?.let {
                            success(WaterfallLoadResult(it, postbidResult))
                        } ?: run {
                            logPostbidNoFillWithNullLoadable()
                            error(WaterfallResult.RequestError(HttpError.Unexpected("Loadable null")))
                        }
                    }

                    else -> {
                        logPostbidNoFill()
                        logPostbidCompletelyUnmatched()
                        logPostbidCompletelyUnmatchedDebug(complementaryResult)
                        // Null as the success signals that neither phase filled.
                        loadResultNotifier.notifyRequest(null, complementaryResult)
                        error(WaterfallResult.NoFill(complementaryResult))
                    }
                }
            }
        }
    }

    /**
     * Info logs the waterfall id and instance count; debug adds the instance names.
     */
    fun logStartWaterfall(waterfall: Waterfall) {
        XMediatorLogger.info(Category.waterfallRunner) {
            "(${adType.value}) (lid:${waterfall.adLifecycle.lifecycleId}) ($uuid) " +
                "Starting waterfall ${waterfall.waterfallId} with ${waterfall.instances.size} instances"
        }
        XMediatorLogger.debug(Category.waterfallRunner) {
            "(${adType.value}) (lid:${waterfall.adLifecycle.lifecycleId}) ($uuid) " +
                "Waterfall instances [ ${waterfall.instances.joinToString(", ") { it.name }} ]"
        }
    }

    /**
     * The helpers below only log; several emit the same text at different call sites.
     */
    private fun logResolveNextPhase(nextPhase: Phase) {
        XMediatorLogger.info(Category.waterfall) { "Resolve next phase: ${nextPhase.name}" }
    }

    private fun logPostbidRequestFailed(message: String?) {
        XMediatorLogger.warning(Category.waterfall) { "Postbid request failed: $message." }
    }

    private fun logReturningPreviousResult() {
        XMediatorLogger.info(Category.waterfall) { "Returning previous waterfall result" }
    }

    private fun logPostbidMatched() {
        XMediatorLogger.info(Category.waterfall) { "Postbid fill - Notifying matched - postbid phase loaded" }
    }

    private fun logPostbidMatchedDebug(result: InternalLoadResult) {
        XMediatorLogger.debug(Category.waterfall) { "Matched with postbidResult: $result" }
    }

    private fun logPostbidMatchedWithNullLoadable() {
        XMediatorLogger.error(Category.waterfall) { "Postbid fill with loadable null" }
    }

    private fun logPostbidNoFill() {
        XMediatorLogger.info(Category.waterfall) { "Postbid no-fill" }
    }

    private fun logMainPhaseLoadedFallback() {
        XMediatorLogger.info(Category.waterfall) { "Notifying matched - main phase loaded" }
    }

    /**
     * Has the same text as logPostbidMatchedDebug; only the call site tells them apart.
     */
    private fun logPostbidNoFillDebug(result: InternalLoadResult) {
        XMediatorLogger.debug(Category.waterfall) { "Matched with postbidResult: $result" }
    }

    private fun logPostbidNoFillWithNullLoadable() {
        XMediatorLogger.error(Category.waterfall) { "Postbid no-fill - instance result with loadable null" }
    }

    private fun logPostbidCompletelyUnmatched() {
        XMediatorLogger.info(Category.waterfall) { "Notifying unmatched" }
    }

    private fun logPostbidCompletelyUnmatchedDebug(result: InternalLoadResult) {
        XMediatorLogger.debug(Category.waterfall) { "Unmatched with postbidResult: $result" }
    }

    /**
     * A fresh runner is created for each phase; the phase's serverBidsInstanceCaching is passed as
     * the cache flag, so main and postbid phases can differ in caching.
     */
    suspend fun runWaterfallPhase(waterfall: Waterfall): WaterfallInstancesResult {
        // The cache flag comes from the phase being run, not from the init call.
        val waterfallRunner = createWaterfallRunner(waterfall.serverBidsInstanceCaching)

        // The instances are the waterfall's own list, so the client bid params merged by
        // withClientBids reach the runner.
        val resolveData = WaterfallResolveData(
            waterfall = waterfall,
            instances = waterfall.instances,
            placementId = placementId,
            adType = adType,
            customProperties = customProperties,
            resolutionExtraTime = waterfall.resolutionExtraTime
        )
        val waterfallInstancesResult = waterfallRunner.startWaterfall(resolveData)
        // A win is saved only when an instance succeeded; inWholeMilliseconds truncates, so a
        // latency of 1234.9 ms is stored as 1234.
        waterfallInstancesResult.instanceSuccess?.let {
            statsRepository.saveInstanceWin(
                InstanceWinStats(
                    placementId,
                    adType.value,
                    it.information.name,
                    it.ecpm,
                    it.latency.inWholeMilliseconds
                )
            )
        }
        // The full instance result is returned so callers can build the load result and fetch the
        // loadable.
        return waterfallInstancesResult
    }
}
