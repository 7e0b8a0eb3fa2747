/*
 * Thin use cases for the A/B test screen. Each one forwards straight to the shared ABTestService,
 * so forcing or resetting a group here also updates the flow that GetABTests returns.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import kotlinx.coroutines.flow.Flow

/** Use cases of the A/B test screen. */
internal class GetABTests(private val abTestService: ABTestService) {
    /**
     * Every caller gets the same StateFlow, and a new collector receives the current list at once.
     */
    fun execute(): Flow<List<ABTest>> = abTestService.abTests
}

internal class ForceABTestGroup(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int, group: String) = abTestService.forceGroup(abTestId, group)
}

internal class ResetABTestGroup(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int) = abTestService.resetGroup(abTestId)
}
