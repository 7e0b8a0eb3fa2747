/*
 * Runs an optional extra-time countdown after a waterfall and handles network loads that finish
 * late. Pending loads are tracked in resolverHelper.loadJobs by adapter configuration id, and each
 * late success or failure removes its entry; once none remain, the countdown job is cancelled. A
 * late success is turned into a single-instance result and saved through saveAdInstance on a
 * coroutine in scope. startExtraTime starts the countdown only when an extra time is configured
 * and loads are still pending, and extraTimeJob is the shared state that marks whether a countdown
 * is running.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdResultListener
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoadResult
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolverHelper
import com.drabenex.xmediator.core.domain.waterfall.WaterfallResultBuilder
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2.Failure as NetworkLoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2.Success as NetworkLoadSuccess
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration

internal class WaterfallTimer(
    private val scope: CoroutineScope,
    private val resolveData: WaterfallResolveData,
    private val resolverHelper: WaterfallResolverHelper,
    private val loadResultFactory: WaterfallResultBuilder,
    private val saveAdInstance: AdResultListener,
) {
    /**
     * Null when no countdown runs. startExtraTime sets it, and it is cleared when the delay ends
     * or when no loaders are left.
     */
    var extraTimeJob: Job? = null

    /**
     * Does nothing when there is no success loadable. It saves only if the built result holds a first
     * success.
     */
    suspend fun resolveAndSave(instancesResult: WaterfallInstancesResult) {
        // The result combines the placement id, ad type, waterfall and custom properties fixed in
        // resolveData with the per-call instance outcomes and the success's adapter configuration.
        instancesResult.getSuccessLoadable()?.let { successLoadable ->
            val result = loadResultFactory.buildResult(
                resolveData.placementId,
                resolveData.adType,
                resolveData.waterfall,
                resolveData.customProperties,
                instancesResult.internalInstancesResult,
                instancesResult.instanceSuccessResolutionInfo?.adapterConfiguration,
            )

            WaterfallLoadResult(successLoadable, result).also {
                // The saved instance pairs the built result, the success loadable and the first
                // success found in that result.
                it.loadResult.findFirstSuccess()?.let { successInstance ->
                    saveAdInstance.onResult(
                        WaterfallInstance(
                            _internalLoadResult = result,
                            adapter = successLoadable,
                            _successResult = successInstance,
                        )
                    )
                }
            }
        }
    }

    /**
     * For example, with loadJobs holding ids A and B, removing A leaves the countdown running.
     * Removing B then empties loadJobs, so the countdown job is cancelled and cleared.
     */
    fun removeResolution(resolutionInfo: WaterfallInstanceResolutionInfo) {
        resolverHelper.loadJobs.remove(resolutionInfo.adapterConfiguration.id)
        if (resolverHelper.loadJobs.isEmpty()) {
            XMediatorLogger.debug(Category.extraTime) { noLoadersLeftMessage() }
            extraTimeJob?.cancel()
            extraTimeJob = null
        }
    }

    fun handleFailure(networkLoadFailure: NetworkLoadFailure) {
        XMediatorLogger.info(Category.extraTime) { networkLoadFailureMessage(networkLoadFailure) }
        removeResolution(networkLoadFailure.resolutionInfo)
    }

    /**
     * Wraps the single success in a WaterfallInstancesResult whose only outcome is that success.
     */
    fun handleSuccess(networkLoadSuccess: NetworkLoadSuccess) {
        val outcome = networkLoadSuccess.toOutcome()
        XMediatorLogger.info(Category.extraTime) { networkLoadSuccessMessage(outcome) }

        val instancesResult = WaterfallInstancesResult(
            internalInstancesResult = listOf(outcome),
            instanceSuccess = outcome,
            instanceSuccessResolutionInfo = networkLoadSuccess.resolutionInfo,
            successAdapterResult = networkLoadSuccess
        )

        // Saving runs on its own coroutine in scope, not under extraTimeJob. Cancelling the
        // countdown in the removal just below therefore does not stop a save that was already
        // launched.
        scope.launch {
            resolveAndSave(instancesResult)
        }
        removeResolution(networkLoadSuccess.resolutionInfo)
    }

    /**
     * Repeated calls while a countdown runs log the start message again but keep the existing job
     * and its original deadline.
     */
    fun startExtraTime() {
        val duration = resolveData.resolutionExtraTime

        if (duration == null) {
            XMediatorLogger.debug(Category.extraTime) { extraTimeNullMessage() }
            return
        }
        if (resolverHelper.loadJobs.isEmpty()) {
            XMediatorLogger.debug(Category.extraTime) { noLoadersMessage() }
            return
        }

        XMediatorLogger.info(Category.extraTime) { extraTimeStartMessage(duration) }
        if (extraTimeJob == null) {
            extraTimeJob = scope.launch {
                XMediatorLogger.debug(Category.extraTime) { ExtraTimeCountdown.waitingMessage(duration) }
                // Expiry only clears extraTimeJob and leaves loadJobs untouched, so later results
                // still go through handleSuccess and handleFailure.
                delay(duration)

                XMediatorLogger.debug(Category.extraTime) { ExtraTimeCountdown.timeoutFinishedMessage() }
                extraTimeJob?.cancel()
                extraTimeJob = null
            }
        }
    }

    private object ExtraTimeCountdown {
        fun waitingMessage(duration: Duration): String = "Extra time: waiting for $duration"
        fun timeoutFinishedMessage(): String = "Extra time: finished for timeout"
    }

    companion object {
        /**
         * The log text for a failure identifies the instance by its adapter configuration id and
         * name.
         */
        private fun NetworkLoadFailure.logInfoMessage() =
            "iid:${resolutionInfo.adapterConfiguration.id} " +
                    "name:${resolutionInfo.adapterConfiguration.name}"

        private fun noLoadersLeftMessage() = "Extra time: no loaders left, finishing"

        private fun networkLoadFailureMessage(networkLoadFailure: NetworkLoadFailure): String =
            "Extra time: networkLoadFailure for ${networkLoadFailure.logInfoMessage()}"

        private fun networkLoadSuccessMessage(outcome: InstanceOutcome.Success): String =
            "Extra time: networkLoadSuccess for iid:${outcome.information.id} name:${outcome.information.name} with ecpm: ${outcome.ecpm}"

        private fun extraTimeNullMessage() = "Extra time is null, won't start extra time"
        private fun noLoadersMessage() = "Extra time: no loaders, won't start extra time"
        private fun extraTimeStartMessage(duration: Duration) = "Starting extra time: $duration"
    }

}
