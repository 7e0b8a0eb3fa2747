/*
 * Caches Mintegral's buyer uid. initialize stores the application context, and the first fetch
 * that gets a non-blank uid from BidManager keeps it, so later fetches never call the SDK again.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager

/** Mintegral's buyer id for server bidding, asked of the SDK once and then reused. */
internal class BidderTokenProviderCache {
    private var context: Context? = null

    /**
     * Volatile so a token written on one thread is seen by fetches on other threads; two first
     * fetches running at once may both ask the SDK.
     */
    @Volatile
    private var token: String? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /** Null until initialize has given a context, or while the SDK has no buyer id. */
    fun fetchBidderToken(): String? =
        token ?: context?.let { BidManager.getBuyerUid(it) }?.takeIf { it.isNotBlank() }?.also { token = it }
}
