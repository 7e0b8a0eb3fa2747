/*
 * Defines log categories for the repository and for cache reports, plus top-level shorthands that
 * forward to AdRepoLogger with an optional tag.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Shorthands for AdRepoLogger; the tag prefixes the message unless it is empty. */
internal val Category.Companion.adRepository: Category get() = Category("AD-REPO")

/**
 * Like adRepository, a new Category is built on each access.
 */
internal val Category.Companion.cacheReport: Category get() = Category("CACHE-REPORT")

internal fun logDebug(tag: String = "", message: () -> String) = AdRepoLogger.debug(tag, message)

/**
 * JvmName separates this function on the JVM from the top-level logDebug; both would otherwise
 * compile to a static method taking a String and a lambda.
 */
@JvmName("logDebugTagged")
internal fun String.logDebug(message: () -> String) = AdRepoLogger.debug(this, message)

internal fun logInfo(tag: String = "", message: () -> String) = AdRepoLogger.info(tag, message)

/**
 * Same call as logInfo under a second name.
 */
internal fun info(tag: String = "", message: () -> String) = AdRepoLogger.info(tag, message)

internal fun logError(tag: String = "", message: () -> String) = AdRepoLogger.error(tag, message)
