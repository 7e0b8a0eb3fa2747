/*
 * Converts LevelPlay ad and impression data into the revenue and extras shapes the core expects,
 * maps core banner sizes to LevelPlay sizes, and names the adapter's log category.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.utils.logging.Category
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

/** Log category and mappings from LevelPlay SDK values to the adapter contracts. */
internal val debugCategory = Category("NW-LEVELPLAY")

internal val Category.Companion.levelPlay get() = debugCategory

/** LevelPlay reports revenue per impression; the eCPM is that revenue per thousand impressions. */
internal fun LevelPlayAdInfo.getEcpm(): Float = (revenue * 1000).toFloat()

/**
 * The eCPM is stored as a Float under "reported_ecpm".
 */
internal fun Float.toExtrasMap(): Map<String, Any> = mapOf("reported_ecpm" to this)

/**
 * A null impression revenue yields a null eCPM. Otherwise, for example, 0.002 becomes 2.0.
 */
internal fun LevelPlayImpressionData.toAdapterImpressionInfo() =
    AdapterImpressionInfo(revenue?.let { (it * 1000).toFloat() }, toExtrasMapOrEmpty())

/**
 * Only non-null fields become entries, so an impression with none of them gives an empty map.
 */
private fun LevelPlayImpressionData.toExtrasMapOrEmpty(): Map<String, Any> =
    listOfNotNull(
        adNetwork?.let { "network" to it },
        instanceName?.let { "instance_name" to it },
        precision?.let { "precision" to it },
    ).toMap()

internal fun BannerSize.toLevelPlayAdSize(): LevelPlayAdSize = when (this) {
    Banner.Size.Phone -> LevelPlayAdSize.BANNER
    Banner.Size.Tablet -> LevelPlayAdSize.LEADERBOARD
    Banner.Size.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
}
