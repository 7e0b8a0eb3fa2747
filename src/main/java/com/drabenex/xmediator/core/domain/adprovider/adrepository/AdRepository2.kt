/*
 * Single-method interface; AdRepositoryDefaults implements it by always answering null, meaning no
 * report.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReport

/** Reports the cache state sent with a waterfall request for the given phase. */
internal interface AdRepository2 {
    fun createReport(phase: String): CacheReport?
}
