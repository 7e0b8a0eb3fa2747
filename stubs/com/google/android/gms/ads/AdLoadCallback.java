// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}
    public void onAdFailedToLoad(LoadAdError adError) {}
}
