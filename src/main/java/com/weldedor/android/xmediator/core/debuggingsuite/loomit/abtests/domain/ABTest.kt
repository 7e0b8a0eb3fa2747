/*
 * Domain model of the A/B tests and the contract that stores them. A test holds its groups, and a
 * group forced on the device is sent back as a TargetedAB, made of the test id and the group name,
 * inside Debugging.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

/** An A/B test of the app; forcedGroup names the group forced on this device, if any. */
data class ABTest(
    val id: Int,
    val name: String,
    val groups: List<ABGroup>,
    val forcedGroup: String? = null,
)

/** A test group with its traffic share and the ids of the mediators it uses. */
data class ABGroup(
    val name: String,
    val percentage: Int,
    val mediators: List<String>,
)

/** Forced groups sent with requests so the backend serves them. */
data class Debugging(
    val targetedABs: List<TargetedAB>,
    val excludeEps: Boolean? = null,
)

data class TargetedAB(val id: Int, val group: String)

interface ABTestRepository {
    /**
     * Keyed by test id, so each test can have at most one forced group.
     */
    val forcedGroups: Map<Int, String>
    fun saveABTests(abTests: List<ABTest>)
    fun getABTests(): List<ABTest>
    suspend fun forceGroup(abTestId: Int, group: String)
    suspend fun resetGroup(abTestId: Int)
}
