/*
 * Wraps the shared logger so every message of one ad carries the same identifying prefix.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Logs for one Google ad instance, prefixed with whichever of its network, ad unit and instance are known. */
class AdLogger(
    private val category: Category,
    private val networkName: String?,
    private val adUnitId: String?,
    private val instanceId: String?,
) {
    /**
     * Built once: null parts are dropped, e.g. network "admob", no ad unit and instance "7" give
     * "(admob) (7)". With all three null the prefix is empty, so each message starts with a space.
     */
    private val prefix = listOfNotNull(networkName, adUnitId, instanceId).joinToString(" ") { "($it)" }

    /**
     * message() is called only inside the lambda handed on, so the text is built only when that
     * lambda runs.
     */
    fun debug(message: () -> String) = XMediatorLogger.debug(category) { "$prefix ${message()}" }

    fun info(message: () -> String) = XMediatorLogger.info(category) { "$prefix ${message()}" }

    fun warn(message: () -> String) = XMediatorLogger.warning(category) { "$prefix ${message()}" }

    fun error(message: () -> String) = XMediatorLogger.error(category) { "$prefix ${message()}" }
}
