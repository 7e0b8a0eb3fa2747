// Stand-in for the Chartboost SDK (not its real code): only the members the adapters call.
package com.chartboost.sdk.callbacks

import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ExpirationEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.events.StartError

interface AdCallback {
    fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?)
    fun onAdRequestedToShow(showEvent: ShowEvent)
    fun onAdShown(showEvent: ShowEvent, showError: ShowError?)
    fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?)
    fun onImpressionRecorded(impressionEvent: ImpressionEvent)
}

interface BannerCallback : AdCallback {
    fun onAdExpired(event: ExpirationEvent) {}
}

interface InterstitialCallback : AdCallback {
    fun onAdDismiss(dismissEvent: DismissEvent)
}

interface RewardedCallback : InterstitialCallback {
    fun onRewardEarned(rewardEvent: RewardEvent)
}

fun interface StartCallback {
    fun onStartCompleted(startError: StartError?)
}
