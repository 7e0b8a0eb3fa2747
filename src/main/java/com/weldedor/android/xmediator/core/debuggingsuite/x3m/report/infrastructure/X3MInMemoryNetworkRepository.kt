/*
 * Keeps the partner list behind one volatile reference, so readers see either the old list or the
 * new one, never a mix.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

/** Partners of the last successful SDK initialization; each save replaces the previous list. */
internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {
    @Volatile
    private var partners: List<AdapterConfig> = emptyList()

    /**
     * Empty until the first save.
     */
    override fun getPartners(): List<AdapterConfig> = partners

    override fun save(partners: List<AdapterConfig>) {
        this.partners = partners
    }
}
