// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

public final class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
