/*
 * Gives APS code one shared log category and maps ad types to short log tags, with null for other
 * types.
 */
package com.drabenex.xmediator.mediation.aps.utils

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-APS")
internal val Category.Companion.aps get() = logCategory

internal fun AdType.toLogTag(): String? = when (this) {
    AdType.REWARDED -> "Video"
    AdType.INTERSTITIAL -> "Interstitial"
    AdType.BANNER -> "Banner"
    else -> null
}
