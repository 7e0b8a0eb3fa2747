// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);
    void onAdFailed(View view);
    void onAdClicked(View view);
    void onAdLeftApplication(View view);
    void onAdOpen(View view);
    void onAdClosed(View view);
    void onImpressionFired(View view);
    void onVideoCompleted(View view);
}
