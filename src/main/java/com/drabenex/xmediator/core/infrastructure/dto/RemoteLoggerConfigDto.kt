/*
 * Reads the remote logger's server, pattern, per-category levels and message length cap from JSON,
 * and builds a RemoteLoggerConfiguration from them.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.google.gson.annotations.SerializedName

internal class RemoteLoggerConfigDto {
    @SerializedName("server") private var server: ServerConfigDto? = null
    @SerializedName("pattern") private var pattern: String? = null
    @SerializedName("categories") private var categories: Map<String, String>? = null
    @SerializedName("message_max_length") private var messageMaxLength: Int? = null

    /**
     * server and categories must be present, because the !! on either throws when that key was
     * absent. pattern and messageMaxLength pass through even when null.
     */
    fun toRemoteLoggerConfiguration(): RemoteLoggerConfiguration = RemoteLoggerConfiguration(
        server = server!!.toConfiguration(),
        pattern = pattern,
        categories = CategoryLoggerConfiguration(categories!!.mapNotNull { entry ->
            Level.entries.firstOrNull { it.name == entry.value }?.let {
                Category(entry.key) to it
            }
        }.toMap()),
        messageMaxLength = messageMaxLength,
    )
}
