// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

// Initializing completes on the main thread, with no error, and leaves the SDK initialized.
public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private static boolean initialized;
    private static LogLevel logLevel = LogLevel.NONE;

    private InMobiSdk() {}

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        // This stub always reports success with a null error, whatever the account id, whereas
        // InMobi passes an Error when it fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationComplete(null);
        });
    }

    public static boolean isSDKInitialized() { return initialized; }

    public static void setLogLevel(LogLevel level) { logLevel = level; }
}
