// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

public interface BannerAdListener {
    void onAdLoaded(BaseAd baseAd);
    void onAdFailedToLoad(BaseAd baseAd, VungleError adError);
    void onAdStart(BaseAd baseAd);
    void onAdImpression(BaseAd baseAd);
    void onAdFailedToPlay(BaseAd baseAd, VungleError adError);
    void onAdClicked(BaseAd baseAd);
    void onAdLeftApplication(BaseAd baseAd);
    void onAdEnd(BaseAd baseAd);
}
