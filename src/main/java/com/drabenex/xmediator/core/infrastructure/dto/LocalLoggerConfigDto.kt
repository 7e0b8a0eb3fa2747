/*
 * Turns the category-to-level map of the logger settings into a LocalLoggerConfiguration, keeping
 * only entries whose value names a Level.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.google.gson.annotations.SerializedName

/** Local (logcat) logger settings: level per category, read like RemoteLoggerConfigDto's categories. */
internal class LocalLoggerConfigDto {
    @SerializedName("categories") private var categories: Map<String, String>? = null

    /**
     * The value must equal a Level name exactly, case included. A misspelled or differently cased
     * level drops its category instead of failing the parse, and a missing map yields no
     * categories.
     */
    fun toLocalLoggerConfiguration(): LocalLoggerConfiguration = LocalLoggerConfiguration(
        categories = CategoryLoggerConfiguration(categories.orEmpty().mapNotNull { entry ->
            Level.entries.firstOrNull { it.name == entry.value }?.let { Category(entry.key) to it }
        }.toMap()),
    )
}
