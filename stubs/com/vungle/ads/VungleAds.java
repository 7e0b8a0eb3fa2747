// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Initializing completes on the main thread, with no error, and leaves the SDK initialized.
public final class VungleAds {
    private static boolean initialized;

    private VungleAds() {}

    /**
     * Unlike Vungle, appId is ignored and onError is never called.
     */
    public static void init(Context context, String appId, InitializationListener callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }
}
