package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Errors that can occur when showing an ad from an adapter.
 */
sealed class AdapterShowError(val code: Int, val message: String) {
    /**
     * Each subclass passes a fixed code to the base class: Blocked uses 2 and ShowFailed uses 1.
     */
    data class Blocked(val reason: String) : AdapterShowError(2, "Blocked")
    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) : AdapterShowError(1, "ShowFailed")
}
