package com.weldedor.android.xmediator.core.debuggingsuite.inapp

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig

/**
 * Holds partner adapter configs. save takes the whole list at once.
 */
interface NetworkRepository {
    fun getPartners(): List<AdapterConfig>
    fun save(partners: List<AdapterConfig>)
}
