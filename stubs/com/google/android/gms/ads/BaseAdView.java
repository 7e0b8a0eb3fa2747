// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

// Loading completes on the main thread: onAdLoaded, then onAdImpression and the paid event, as a shown banner does.
public abstract class BaseAdView extends ViewGroup {
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private String adUnitId;
    private ResponseInfo responseInfo;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    protected void load(AdRequest request) {
        // Loading never fails and the paid event always reports zero micros, where the SDK can
        // call onAdFailedToLoad and reports the value earned.
        new Handler(Looper.getMainLooper()).post(() -> {
            responseInfo = new ResponseInfo();
            AdListener listener = adListener;
            if (listener == null) return;
            listener.onAdLoaded();
            listener.onAdImpression();
            OnPaidEventListener paid = onPaidEventListener;
            if (paid != null) paid.onPaidEvent(new AdValue(0, "USD", 0L));
        });
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {}
}
