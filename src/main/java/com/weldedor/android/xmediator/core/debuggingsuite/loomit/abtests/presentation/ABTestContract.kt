/*
 * Presentation for the A/B test screen. ABTestViewModel turns the domain tests into UI rows once
 * initialization ends, and forwards force and reset requests to their use cases.
 * ABTestNotInitialized offers the same contract with nothing behind it. The screen uses one of the
 * two, reads abTests, and gets at most one group marked as forced per test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

data class ABGroupUI(val name: String, val percentage: Int, val isForced: Boolean)

data class ABTestUI(val id: Int, val name: String, val groups: List<ABGroupUI>)

internal interface ABTestContract {
    val abTests: Flow<List<ABTestUI>>
    suspend fun forceGroup(abTestId: Int, group: String)
    suspend fun resetABTest(abTestId: Int)
    fun onCleared()
}

/**
 * Emits once the debugging suite initialization has ended: the tests after a success, an empty list
 * after a failure.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class ABTestViewModel(
    getInitializationStatus: GetInitializationStatus,
    getABTests: GetABTests,
    private val forceABTestGroup: ForceABTestGroup,
    private val resetABTestGroup: ResetABTestGroup,
) : ABTestContract {
    /**
     * flatMapLatest drops the previous inner flow when a new final status arrives, so a later
     * Failed replaces the tests with an empty list. A group is marked forced only when its name
     * equals the test's forcedGroup. With groups A and B and forcedGroup "B", only B is marked;
     * with null, none is.
     */
    override val abTests: Flow<List<ABTestUI>> =
        getInitializationStatus.execute()
            .filter { it == InitializationStatus.Succeeded || it == InitializationStatus.Failed }
            .flatMapLatest { status ->
                if (status == InitializationStatus.Failed) flowOf(emptyList())
                else getABTests.execute().map { tests ->
                    tests.map { test ->
                        ABTestUI(test.id, test.name, test.groups.map { ABGroupUI(it.name, it.percentage, it.name == test.forcedGroup) })
                    }
                }
            }

    override suspend fun forceGroup(abTestId: Int, group: String) = forceABTestGroup.execute(abTestId, group)

    override suspend fun resetABTest(abTestId: Int) = resetABTestGroup.execute(abTestId)

    /**
     * Nothing to release, since this view model starts no coroutines of its own.
     */
    override fun onCleared() = Unit
}

/** Stands in before the SDK has an app key: no tests, and nothing to force or reset. */
internal class ABTestNotInitialized : ABTestContract {
    override val abTests: Flow<List<ABTestUI>> = flowOf(emptyList())
    override suspend fun forceGroup(abTestId: Int, group: String) = Unit
    override suspend fun resetABTest(abTestId: Int) = Unit
    override fun onCleared() = Unit
}
