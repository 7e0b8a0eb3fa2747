/*
 * Shared error values for cases where the repository cannot serve an ad, plus a cache reporter
 * that never produces a report.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepository2
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReport
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** Errors reported for ads the repository cannot serve; as a cache reporter it reports nothing. */
internal object AdRepositoryDefaults : AdRepository2 {
    val defaultShowError: AdapterShowError = AdapterShowError.ShowFailed()
    val adapterMissingError: ShowError = ShowError.NoLongerAvailable
    /**
     * Same value as adapterMissingError, so apps see NoLongerAvailable in both cases.
     */
    val TIMEOUT_MISSING_SHOW: ShowError = ShowError.NoLongerAvailable

    /**
     * Returns null for every phase, so callers must handle a missing report.
     */
    override fun createReport(phase: String): CacheReport? = null
}
