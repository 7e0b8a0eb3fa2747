// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo loadedAdapterResponseInfo =
            new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network");

    public String getResponseId() { return responseId; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }

    @Override
    public String toString() {
        return "{\n  \"Response ID\": \"" + responseId + "\",\n  \"Loaded Adapter Response\": " + loadedAdapterResponseInfo + "\n}";
    }
}
