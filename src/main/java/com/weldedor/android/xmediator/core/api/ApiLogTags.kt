/*
 * Declares Category extension properties that name the log tags of the public ad API. Unlike the
 * network categories, each getter builds a new Category on every read.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tags of the public ad api classes. */
internal val Category.Companion.XMediatorAdsInit: Category get() = Category("XMediatorAdsInit")
internal val Category.Companion.InterstitialAds: Category get() = Category("InterstitialAds")
internal val Category.Companion.RewardedAds: Category get() = Category("RewardedAds")
internal val Category.Companion.AppOpenAds: Category get() = Category("AppOpenAds")
internal val Category.Companion.NativeAds: Category get() = Category("NativeAds")
