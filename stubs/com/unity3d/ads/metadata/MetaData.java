// Stand-in for the Unity Ads SDK (not its real code): only the members the adapters call.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

// Values set are kept until commit(), which stores them for the SDK.
public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();

    public MetaData(Context context) {}

    public boolean set(String key, Object value) {
        pending.put(key, value);
        return true;
    }

    /**
     * Nothing here reads committed values, while Unity Ads applies them.
     */
    public void commit() {
        synchronized (committed) {
            committed.putAll(pending);
        }
    }
}
