package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.utils.XMediatorToggles

// Ad formats; value is the lowercase wire name exchanged with the backend and stored locally.
enum class AdType(val value: String) {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    APP_OPEN("app_open"),
    NATIVE("native");

    // Formats behind a feature toggle count as disabled while the toggle is off.
    internal val isEnabled: Boolean
        get() = when (this) {
            APP_OPEN -> XMediatorToggles.isAppOpenAdEnabled
            NATIVE -> XMediatorToggles.isNativeAdsEnabled
            else -> true
        }

    companion object {
        fun parse(value: String): AdType? = entries.firstOrNull { it.value == value }
    }
}
