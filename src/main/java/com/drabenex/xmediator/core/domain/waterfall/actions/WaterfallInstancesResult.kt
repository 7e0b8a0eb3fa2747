/*
 * Holds every per-instance outcome of a waterfall run, plus optional success data: the success
 * record, its resolution info and the adapter load result. getSuccessLoadable reads the adapter
 * from that load result and returns null when successAdapterResult is null.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<InstanceOutcome>,
    val instanceSuccess: InstanceOutcome.Success?,
    val instanceSuccessResolutionInfo: WaterfallInstanceResolutionInfo?,
    val successAdapterResult: LoadResult2.Success?,
) {
    internal fun getSuccessLoadable(): Loadable? = successAdapterResult?.adapter
}
