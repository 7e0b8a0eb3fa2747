/*
 * Fixed log categories for these adapters. Three are also exposed as Category companion
 * properties, where load maps to the MAX-WATERFALL tag.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

/** Log categories of the AppLovin and MAX adapters. */
internal object LogTags {
    val appLovin = Category("NW-APPLOVIN")
    val max = Category("NW-MAX")
    val maxPostbid = Category("NW-MAX-POSTBID")
    val waterfall = Category("MAX-WATERFALL")
    val appLovinAdapters = Category("MAX-ADAPTERS")
}

/**
 * These let callers write Category.appLovin like any core category; max and maxPostbid have no
 * such shortcut.
 */
internal val Category.Companion.appLovin get() = LogTags.appLovin
internal val Category.Companion.appLovinAdapters get() = LogTags.appLovinAdapters
internal val Category.Companion.load get() = LogTags.waterfall
