/*
 * Sends repository logs to XMediatorLogger under the AD-REPO category, prefixing each lazily built
 * message with the caller's tag.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object AdRepoLogger {

    internal val TAG = Category("AD-REPO")

    private val DEBUG_TAG = Category("AD-REPO-DEBUG")

    internal fun debug(
        tag: String,
        message: () -> String,
    ) {
        XMediatorLogger.debug(TAG) { tag.tagLogged(message) }
    }

    internal fun error(
        tag: String,
        message: () -> String,
    ) = XMediatorLogger.error(TAG) { tag.tagLogged(message) }

    internal fun info(
        tag: String,
        message: () -> String,
    ) {
        XMediatorLogger.info(TAG) { tag.tagLogged(message) }
    }

    /**
     * An empty tag leaves the message as it is. Otherwise tag "Fill" and message "done" give "Fill
     * -> done". The message lambda runs only inside the lambda handed to XMediatorLogger.
     */
    private inline fun String.tagLogged(function: () -> String): String {
        return if (isNotEmpty()) {
            "$this -> ${function()}"
        } else {
            function()
        }
    }
}
