/*
 * Mirrors the body of the suite's init call and converts it to domain types. The converted
 * response carries only networks, A/B tests and placements; mediators stay as DTOs and are turned
 * into Mediator one at a time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

/** Body of the debugging suite init endpoint. */
class DebuggingSuiteInitResponseDTO(
    val mediators: List<MediatorDTO>,
    val networks: List<NetworkDTO>,
    val abTests: List<ABTestDTO>,
    val placements: List<PlacementDTO>,
) {
    /**
     * toMediator keeps only id and name and drops classname and networkClassnames.
     */
    class MediatorDTO(val id: String, val name: String, val classname: String, val networkClassnames: List<NetworkClassnamesDTO>) {
        fun toMediator() = Mediator(id, name)
    }

    class NetworkClassnamesDTO(val id: String, val adapterClassnames: List<String>)

    class NetworkDTO(val id: String, val name: String, val tcfVendorId: Int?, val acVendorId: Int?)

    class ABTestDTO(val id: Int, val name: String, val groups: List<ABGroupDTO>)

    /**
     * mediators may be null in the body; conversion turns null into an empty list.
     */
    class ABGroupDTO(val name: String, val percentage: Int, val mediators: List<String>?)

    class PlacementDTO(val id: String, val name: String)

    /**
     * Builds the domain response field by field. A group whose mediators is null becomes an
     * ABGroup with an empty list. The mediators list itself is not part of the result.
     */
    fun toDebuggingSuiteInitResponse() = DebuggingSuiteInitResponse(
        networks = networks.map { Network(it.id, it.name, it.tcfVendorId, it.acVendorId) },
        abTests = abTests.map { test -> ABTest(test.id, test.name, test.groups.map { ABGroup(it.name, it.percentage, it.mediators.orEmpty()) }) },
        placements = placements.map { Placement(it.id, it.name) },
    )
}

class DebuggingSuiteInitResponse(
    val networks: List<Network>,
    val abTests: List<ABTest>,
    val placements: List<Placement>,
)
