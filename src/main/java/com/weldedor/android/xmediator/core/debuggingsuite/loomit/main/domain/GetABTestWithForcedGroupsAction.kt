/*
 * Narrows the service's tests to the one the main menu shows as forced. When several tests are
 * forced, only the first in list order is emitted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The first A/B test that has a group forced on this device, or null when none has. */
internal class GetABTestWithForcedGroupsAction(private val abTestService: ABTestService) {
    /**
     * Recomputed on every list the service publishes.
     */
    fun execute(): Flow<ABTest?> = abTestService.abTests.map { tests -> tests.firstOrNull { it.forcedGroup != null } }

    /** Reads the tests and their forced groups again; execute's flow emits them if they changed. */
    fun reload() = abTestService.reload()
}
