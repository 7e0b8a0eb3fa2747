/*
 * Holds the app's A/B tests as a StateFlow, with each test merged with the group its repository
 * has forced for it. Every write (save, forceGroup, resetGroup) first updates the repository and
 * then calls publish, so collectors see a new forced group only after the repository holds it.
 * Force and reset run on the io dispatcher because the repository call is a suspend write.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/** A/B tests of the app together with the groups forced on this device. */
internal class ABTestService(
    private val abTestRepository: ABTestRepository,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    private val abTestsState = MutableStateFlow<List<ABTest>>(emptyList())

    val abTests: StateFlow<List<ABTest>> = abTestsState

    fun save(abTests: List<ABTest>) {
        abTestRepository.saveABTests(abTests)
        publish()
    }

    suspend fun forceGroup(abTestId: Int, group: String) = withContext(coroutineDispatchers.io) {
        abTestRepository.forceGroup(abTestId, group)
        publish()
    }

    suspend fun resetGroup(abTestId: Int) = withContext(coroutineDispatchers.io) {
        abTestRepository.resetGroup(abTestId)
        publish()
    }

    /** Publishes the tests again with the groups the repository has forced by now. */
    fun reload() = publish()

    /** Null when no group is forced, so requests carry no debugging section. */
    fun getDebugging(): Debugging? =
        abTestRepository.forcedGroups
            .takeIf { it.isNotEmpty() }
            ?.map { (id, group) -> TargetedAB(id, group) }
            ?.let { Debugging(targetedABs = it) }

    /**
     * Example: with forced map {7 to "B"}, test 7 is published with forcedGroup "B" and every
     * other test with null. StateFlow skips a list equal to the current one, so republishing
     * unchanged tests emits nothing.
     */
    private fun publish() {
        val forcedGroups = abTestRepository.forcedGroups
        abTestsState.value = abTestRepository.getABTests().map { it.copy(forcedGroup = forcedGroups[it.id]) }
    }
}
