/*
 * Holds a default level and a per-category level map, both replaced whole by startWith or
 * startWithInitFailed. Every call is filtered through log. A message passes when either the
 * default level or its category's level accepts it, so category levels can only add output and
 * never silence it.
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration

/**
 * SDK-wide logger writing to Logcat. Messages are lambdas, built only when their level passes:
 * INFO and above by default, DEBUG too in verbose mode, and per-category levels from the settings.
 */
object XMediatorLogger {
    private const val LOG_TAG = "[XMediator]"
    private val defaultCategory = Category("XMEDIATOR")

    @Volatile
    private var defaultLevel: Level = Level.INFO

    @Volatile
    private var categories: CategoryLoggerConfiguration = CategoryLoggerConfiguration(emptyMap())

    /**
     * Runs a block with the logger as receiver, so callers can write debug { } or info { } without
     * naming the object.
     */
    operator fun invoke(block: XMediatorLogger.() -> Unit) = block()

    fun debug(tag: Category = defaultCategory, message: () -> String) = log(Level.DEBUG, tag, message)

    fun info(tag: Category = defaultCategory, message: () -> String) = log(Level.INFO, tag, message)

    fun warning(tag: Category = defaultCategory, message: () -> String) = log(Level.WARN, tag, message)

    fun error(tag: Category = defaultCategory, message: () -> String) = log(Level.ERROR, tag, message)

    /**
     * Applies the settings: verbose or test logs everything; otherwise the local categories, and
     * those named by remote_category toggles, get their own level.
     */
    fun startWith(test: Boolean, verbose: Boolean, loggers: LoggersConfiguration?) {
        defaultLevel = if (verbose || test) Level.DEBUG else Level.INFO
        // When both sides name the same category, the toggle's level replaces the local one,
        // because the right side of + wins.
        categories = CategoryLoggerConfiguration(
            loggers?.local?.categories?.levels.orEmpty() + XMediatorToggles.extractLoggerCategories()
        )
    }

    /** Without settings only warnings and errors are written. */
    fun startWithInitFailed() {
        defaultLevel = Level.WARN
        categories = CategoryLoggerConfiguration(emptyMap())
    }

    fun log(level: Level, tag: Category, message: () -> String) {
        val categoryLevel = categories.levels[tag]
        // Example: with the default at INFO and NW-MAX set to DEBUG, a DEBUG line of NW-MAX
        // passes, while DEBUG lines of other categories are dropped.
        val enabled = defaultLevel.accepts(level) || (categoryLevel != null && categoryLevel.accepts(level))
        if (!enabled) return
        Log.println(level.toPriority(), LOG_TAG, "[${tag.value}] ${message()}")
    }

    private fun Level.toPriority(): Int = when (this) {
        Level.DEBUG -> Log.DEBUG
        Level.INFO -> Log.INFO
        Level.WARN -> Log.WARN
        // NONE never arrives here through log, because accepts rejects it. It shares ERROR to keep
        // the when exhaustive.
        Level.ERROR, Level.NONE -> Log.ERROR
    }
}
