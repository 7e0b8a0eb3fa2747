/*
 * Provider interface together with the plain value it returns.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

/** Supplies the app's install and launch status sent with waterfall requests. */
interface AppStatusProvider {
    fun get(): AppStatusStats
}

/**
 * The snapshot returned by get(); version may be null.
 */
data class AppStatusStats(
    val status: String,
    val version: String?,
    val launches: Int,
    val installTime: Long,
    val debug: Boolean,
)
