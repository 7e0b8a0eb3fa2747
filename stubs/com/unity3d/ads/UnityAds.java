// Stand-in for the Unity Ads SDK (not its real code): only the members the adapters call.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

// Initialization succeeds; a load always fills. Callbacks arrive on the main thread. Each loaded
// (placement, object id) is shown once: started, played to completion.
public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }
    public enum UnityAdsLoadError { INITIALIZE_FAILED }
    public enum UnityAdsShowError { NOT_READY }
    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static volatile boolean initialized;

    private UnityAds() {}

    /**
     * Unlike Unity Ads, the context, gameId and testMode are ignored, and initialization always
     * completes.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        mainHandler.post(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() { return initialized; }

    /**
     * Once initialized, a load never fails here, while Unity Ads can report no fill.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        mainHandler.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
                return;
            }
            synchronized (loaded) { loaded.add(key(placementId, options.getObjectId())); }
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    /**
     * The activity is ignored, and every show completes, never skipped or clicked.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        mainHandler.post(() -> {
            boolean ready;
            synchronized (loaded) { ready = loaded.remove(key(placementId, options.getObjectId())); }
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad loaded for " + placementId);
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    private static String key(String placementId, String objectId) { return placementId + "/" + objectId; }
}
