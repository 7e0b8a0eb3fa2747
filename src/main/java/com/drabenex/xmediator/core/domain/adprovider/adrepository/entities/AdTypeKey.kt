/*
 * Identifies the ad slots the repository works with: banners by size, fullscreen ads by subtype
 * and natives by size. The companion holds shared instances, and toString gives each slot a short
 * code.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Native

sealed class AdTypeKey {
    /**
     * These are plain classes, not data classes, so two keys built with the same size are unequal.
     * Only the shared companion instances compare equal.
     */
    class BannerKey(val size: Banner.Size) : AdTypeKey()
    class FullscreenKey(val subtype: FullscreenType) : AdTypeKey()
    class NativeKey(val size: Native.Size) : AdTypeKey()

    sealed class FullscreenType {
        data object AppOpenType : FullscreenType()
        data object InterstitialType : FullscreenType()
        data object RewardedType : FullscreenType()
    }

    /**
     * The when covers every subtype and size, so interstitial gives "itt" and phone gives
     * "ban-phone". Being final, it cannot be overridden.
     */
    final override fun toString(): String = when (this) {
        is BannerKey -> when (size) {
            Banner.Size.Mrec -> "ban-mrec"
            Banner.Size.Phone -> "ban-phone"
            Banner.Size.Tablet -> "ban-tablet"
        }

        is FullscreenKey -> when (subtype) {
            FullscreenType.AppOpenType -> "apo"
            FullscreenType.InterstitialType -> "itt"
            FullscreenType.RewardedType -> "rew"
        }

        is NativeKey -> when (size) {
            Native.Size.COMPACT -> "nat_c"
            Native.Size.STANDARD -> "nat_s"
        }
    }

    companion object {
        val appOpen = FullscreenKey(FullscreenType.AppOpenType)
        val interstitial = FullscreenKey(FullscreenType.InterstitialType)
        val rewarded = FullscreenKey(FullscreenType.RewardedType)
        val mrec = BannerKey(Banner.Size.Mrec)
        val phone = BannerKey(Banner.Size.Phone)
        val tablet = BannerKey(Banner.Size.Tablet)
        val compactNative = NativeKey(Native.Size.COMPACT)
        val standardNative = NativeKey(Native.Size.STANDARD)
    }
}
