/*
 * Closed set of adapter failures, each with a fixed numeric code from 1 to 7 and a name. Only
 * RequestFailed and Skipped carry extra data.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Errors an adapter reports when it cannot be created, initialized or loaded.
 */
sealed class AdapterLoadError(val code: Int, val message: String) {
    /**
     * The network answered the load with an error; its own code, name and description are kept.
     */
    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val errorDescription: String? = null,
    ) : AdapterLoadError(1, "RequestFailed")

    /**
     * Parameterless cases are singletons, so a when can match them by value without is, as
     * AdapterLoadErrorMapper does.
     */
    object InvalidConfiguration : AdapterLoadError(2, "InvalidConfiguration")
    object Initialization : AdapterLoadError(3, "Initialization")
    object ReInitialization : AdapterLoadError(4, "ReInitialization")
    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")
    object Unexpected : AdapterLoadError(6, "Unexpected")
    data class Skipped(val reason: String) : AdapterLoadError(7, "Skipped")

    override fun toString(): String = message
}
