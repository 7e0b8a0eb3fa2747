// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    protected String requestAgent;
    protected String adString;
    protected final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    protected final Map<String, List<String>> customTargeting = new HashMap<>();

    protected abstract T self();

    public T setRequestAgent(String requestAgent) {
        this.requestAgent = requestAgent;
        return self();
    }

    public T setAdString(String adString) {
        this.adString = adString;
        return self();
    }

    /**
     * Accepts any class, while the SDK's signature takes only classes that extend
     * MediationExtrasReceiver.
     */
    public T addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
        this.networkExtras.put(adapterClass, networkExtras);
        return self();
    }

    public T addCustomTargeting(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        customTargeting.put(key, values);
        return self();
    }

    public T addCustomTargeting(String key, List<String> values) {
        customTargeting.put(key, new ArrayList<>(values));
        return self();
    }
}
