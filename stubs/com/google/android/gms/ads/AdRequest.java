// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final String requestAgent;
    private final String adString;
    private final Map<Class<?>, Bundle> networkExtras;
    private final Map<String, List<String>> customTargeting;

    protected AdRequest(AbstractAdRequestBuilder<?> builder) {
        this.requestAgent = builder.requestAgent;
        this.adString = builder.adString;
        this.networkExtras = builder.networkExtras;
        this.customTargeting = builder.customTargeting;
    }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        @Override
        protected Builder self() { return this; }

        public AdRequest build() { return new AdRequest(this); }
    }
}
