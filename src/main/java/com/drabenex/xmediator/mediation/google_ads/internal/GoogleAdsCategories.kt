/*
 * Holds the two log categories of the Google adapters, one for waterfall loads and one for client
 * bidding.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category

/** Log categories of the Google Ads adapters: waterfall instances and client bidding. */
internal object GoogleAdsCategories {
    val defaultCategory = Category("NW-GOOGLE")
    val prebidCategory = Category("NW-GOOGLE-PREBID")
}

/**
 * Lets code write Category.googleAds for the default category; the prebid category has no such
 * shortcut.
 */
internal val Category.Companion.googleAds get() = GoogleAdsCategories.defaultCategory
