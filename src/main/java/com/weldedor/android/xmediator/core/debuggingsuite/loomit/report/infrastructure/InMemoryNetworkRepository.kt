/*
 * Keeps the networks in one volatile field, so a list saved on one thread is seen by reads on
 * another. Nothing survives the process.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.Network
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository

/** Each save replaces the networks kept before. */
internal class InMemoryNetworkRepository : NetworkRepository {
    @Volatile
    private var networks: List<Network> = emptyList()

    override fun list(): List<Network> = networks

    override fun save(networks: List<Network>) {
        this.networks = networks
    }
}
