/*
 * Contract for an adapter whose AdapterLoadInfo may change after load. The value is wrapped in a
 * MediationAdapterProperty and may be null.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty

/** An adapter whose load info can change after load; reading hands out a pending update once. */
interface AdapterLoadInfoProvider {
    val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo?>
}
