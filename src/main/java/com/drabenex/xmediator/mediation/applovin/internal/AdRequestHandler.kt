package com.drabenex.xmediator.mediation.applovin.internal

/**
 * Handles an ad request described by the given parameters.
 */
internal fun interface AdRequestHandler {

    /**
     * The result is untyped, and null is allowed.
     */
    fun handle(params: PostbidParams): Any?
}
