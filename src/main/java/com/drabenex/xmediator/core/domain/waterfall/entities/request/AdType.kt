/*
 * Ad formats with their short wire codes. parse maps either form back to an entry, and isEnabled
 * gates the toggled formats.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.utils.XMediatorToggles

/** Ad formats; value is the compact name exchanged with the backend and stored locally (impressions.ad_type, sampling keys). */
enum class AdType(val value: String) {
    BANNER("ban"),
    INTERSTITIAL("itt"),
    REWARDED("rew"),
    APP_OPEN("apo"),
    NATIVE("nat");

    /** Formats behind a feature toggle count as disabled while the toggle is off. */
    internal val isEnabled: Boolean
        get() = when (this) {
            // The toggle is read on every access of the getter, so its current value always
            // applies.
            APP_OPEN -> XMediatorToggles.isAppOpenAdEnabled
            NATIVE -> XMediatorToggles.isNativeAdsEnabled
            else -> true
        }

    /**
     * parse("itt") and parse("Interstitial") both give INTERSTITIAL; an unknown string gives null.
     */
    companion object {
        /** Capping rules name ad types in full ("banner", "app_open"), so the entry name is accepted too. */
        fun parse(value: String): AdType? = entries.firstOrNull { it.value == value || it.name.equals(value, ignoreCase = true) }
    }
}
