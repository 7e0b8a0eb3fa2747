/*
 * Handles one successful load for a waterfall loader. While the loader is still resolving, the
 * success stops the waterfall; otherwise it is stamped as a waterfall result, stored and recorded
 * through the helper, and the loader moves on.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class ResolveSuccessBlock(
    private val resolver: WaterfallAdLoader,
    private val successResult: LoadResult2.Success,
) {
    suspend fun execute() {
        if (resolver.isResolving()) {
            resolver.stopWaterfall(successResult)
        } else {
            with(resolver.waterfallResolverHelper) {
                val resolvedAt = resolver.timeProvider.now()
                val successWithOrigin = successResult.copy(
                    resolutionInfo = withResolution(successResult.resolutionInfo, InstanceStatus.WATERFALL_RESULT)
                )
                latestSuccess = successWithOrigin
                onSuccess(successWithOrigin, resolvedAt)
                // Drops the finished load's job, keyed by adapter configuration id, before
                // resolveNext runs.
                loadJobs.remove(successResult.resolutionInfo.adapterConfiguration.id)
            }
            resolver.resolveNext()
        }
    }
}
