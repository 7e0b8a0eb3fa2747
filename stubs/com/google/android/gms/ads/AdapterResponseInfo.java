// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final String adSourceName;

    public AdapterResponseInfo(String adapterClassName, String adSourceName) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
    }

    public String getAdapterClassName() { return adapterClassName; }
    public String getAdSourceName() { return adSourceName; }

    @Override
    public String toString() {
        // The SDK's string also lists latency, credentials and the ad error.
        return "{\n  \"Adapter\": \"" + adapterClassName + "\",\n  \"Ad Source Name\": \"" + adSourceName + "\"\n}";
    }
}
