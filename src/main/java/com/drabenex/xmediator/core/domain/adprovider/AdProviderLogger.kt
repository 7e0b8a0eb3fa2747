/*
 * Writes ad provider messages at debug and info level into one category, prefixing a tag when one
 * is given.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Logs of the ad providers; a non-empty tag prefixes the message. */
internal object AdProviderLogger {
    private val TAG = Category("AD-PROVIDER")

    fun log(tag: String, message: () -> String) = XMediatorLogger.debug(TAG) { tagged(tag, message) }

    fun logInfo(tag: String, message: () -> String) = XMediatorLogger.info(TAG) { tagged(tag, message) }

    /**
     * With tag "banner" and message "x" the result is "banner -> x"; an empty tag gives just "x".
     */
    private fun tagged(tag: String, message: () -> String) = if (tag.isEmpty()) message() else "$tag -> ${message()}"
}
