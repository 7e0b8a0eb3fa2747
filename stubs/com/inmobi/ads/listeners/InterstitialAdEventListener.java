// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import java.util.Map;

/**
 * An interface here, so all fourteen methods need bodies; InMobi's is an abstract class with empty
 * defaults.
 */
public interface InterstitialAdEventListener {
    void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info);
    void onAdFetchFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
    void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info);
    void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
    void onAdWillDisplay(InMobiInterstitial ad);
    void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info);
    void onAdDisplayFailed(InMobiInterstitial ad);
    void onAdImpression(InMobiInterstitial ad);
    void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params);
    void onAdDismissed(InMobiInterstitial ad);
    void onUserLeftApplication(InMobiInterstitial ad);
    void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards);
    void onRequestPayloadCreated(byte[] payload);
    void onRequestPayloadCreationFailed(InMobiAdRequestStatus status);
}
