/*
 * Maps a key to its waterfall AdType: every banner size becomes BANNER, every native size becomes
 * NATIVE, and each fullscreen subtype gets its own type.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

fun AdTypeKey.toAdType(): AdType = when (this) {
    is AdTypeKey.BannerKey -> AdType.BANNER
    is AdTypeKey.FullscreenKey -> when (subtype) {
        AdTypeKey.FullscreenType.AppOpenType -> AdType.APP_OPEN
        AdTypeKey.FullscreenType.InterstitialType -> AdType.INTERSTITIAL
        AdTypeKey.FullscreenType.RewardedType -> AdType.REWARDED
    }

    is AdTypeKey.NativeKey -> AdType.NATIVE
}
