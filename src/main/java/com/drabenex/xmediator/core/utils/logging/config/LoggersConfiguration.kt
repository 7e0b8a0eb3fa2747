/*
 * Plain data holders for the server's logger settings. The remote logger has an endpoint, a
 * pattern, categories and a maximum message length; the local one has categories only.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/** Logger settings sent by the server; each block is optional. */
data class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?,
) {
    companion object {
        /** Used when the server sends no logger settings: neither logger is configured. */
        val disabled = LoggersConfiguration(remote = null, local = null)
    }
}

data class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String?,
    val categories: CategoryLoggerConfiguration,
    val messageMaxLength: Int?,
)

data class LocalLoggerConfiguration(
    val categories: CategoryLoggerConfiguration,
)

data class ServerConfiguration(
    val bulkEndpoint: String,
    val token: String,
)

/**
 * Level per category; a category not listed is not logged by this logger.
 */
data class CategoryLoggerConfiguration(
    val levels: Map<Category, Level>,
) {
    /**
     * Unlisted categories read as NONE, which accepts nothing. XMediatorLogger reads the levels
     * map directly.
     */
    fun levelOf(category: Category): Level = levels[category] ?: Level.NONE
}
