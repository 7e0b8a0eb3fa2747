// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Initialization completes at once, with no mediation adapters to report.
public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static InitializationStatus initializationStatus;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initializationStatus = new InitializationStatus();
        if (listener != null) listener.onInitializationComplete(initializationStatus);
    }

    public static InitializationStatus getInitializationStatus() { return initializationStatus; }

    // The stand-in has no inspector UI: it reports a normal close at once.
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        if (listener != null) listener.onAdInspectorClosed(null);
    }

    /**
     * Does nothing here, while the SDK stops mediation adapters from initializing when this is
     * called before initialize.
     */
    public static void disableMediationAdapterInitialization(Context context) {}

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
