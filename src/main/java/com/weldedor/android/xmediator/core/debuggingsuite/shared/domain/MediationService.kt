/*
 * Records each mediator together with its integration state. The mediator's own adapter and every
 * network adapter are checked through AdapterStatusMapperService on the background dispatcher. The
 * result is stored in the in-memory mediation repository, keyed by mediator id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import kotlinx.coroutines.withContext

/** Saves each mediator with whether its adapter and which of its network adapters are integrated. */
internal class MediationService(
    private val mediationRepository: InMemoryMediationRepository,
    private val adapterStatusMapperService: AdapterStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    suspend fun save(
        mediator: Mediator,
        adapterInformation: AdapterInformation,
        networkAdapterInformation: List<AdapterInformation>,
    ) = withContext(coroutineDispatchers.background) {
        // Saving again for the same mediator id replaces the earlier entry. Networks whose check
        // returns false are dropped, so network ids [a, b] where only b is integrated are stored
        // as [b].
        mediationRepository.save(
            mediator = mediator,
            isIntegrated = adapterStatusMapperService.isIntegrated(adapterInformation),
            integratedNetworks = networkAdapterInformation.filter { adapterStatusMapperService.isIntegrated(it) }.map { it.id },
        )
    }
}

interface AdapterStatusMapperService {
    suspend fun isIntegrated(adapterInformation: AdapterInformation): Boolean
}
