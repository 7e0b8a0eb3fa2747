// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import android.content.Context;

// Registration completes at once; the settings are only kept.
public final class AdRegistration {
    private static AdRegistration instance;
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.AUTO_DETECT;
    private static String[] mraidSupportedVersions = new String[0];
    private static boolean logging;
    private static boolean testing;

    private final String appId;
    private final Context context;

    private AdRegistration(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) instance = new AdRegistration(appId, context);
        return instance;
    }

    public static synchronized boolean isInitialized() { return instance != null; }

    public static void enableLogging(boolean enable) { logging = enable; }
    public static void enableTesting(boolean enable) { testing = enable; }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }
    public static void setMRAIDSupportedVersions(String[] versions) { mraidSupportedVersions = versions; }
}
