/*
 * Declares the store of partner adapter configs that the network status and testing tools services
 * read.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig

/**
 * Holds partner adapter configs. save takes the whole list at once.
 */
interface X3MNetworkRepository {
    fun getPartners(): List<AdapterConfig>
    fun save(partners: List<AdapterConfig>)
}
