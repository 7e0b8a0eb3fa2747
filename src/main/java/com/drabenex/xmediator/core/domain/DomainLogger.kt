/*
 * Routes domain-layer log lines at debug, info and error level into one shared category, prefixing
 * each with the caller's name.
 */
package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Logger for domain helpers: messages go to the DOMAIN category, prefixed with the caller's name. */
internal object DomainLogger {
    private val category = Category("DOMAIN")

    /**
     * The message lambda is wrapped inside another lambda, so it runs only when XMediatorLogger
     * invokes the outer one.
     */
    fun log(name: String, message: () -> String) = XMediatorLogger.debug(category) { "$name -> ${message()}" }

    fun logInfo(name: String, message: () -> String) = XMediatorLogger.info(category) { "$name -> ${message()}" }

    fun logError(name: String, message: () -> String) = XMediatorLogger.error(category) { "$name -> ${message()}" }
}
