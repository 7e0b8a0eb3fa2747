// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

// Made for each ad as it loads, with the ad's price: its eCPM in thousandths of a US dollar (0.10 to 5.00 USD),
// kept where the real SDK keeps it (zza.zza.h.d.ae.d), which is where the adapters' eCPM estimate reads it.
public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    /**
     * Always names the AdMob network as the loaded source, where the SDK reports whichever source
     * filled the request.
     */
    private final AdapterResponseInfo loadedAdapterResponseInfo =
            new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network");
    private final Link zza = new Link().zza(new Link().h(new Link().d(new Link().ae(
            new Link().d(ThreadLocalRandom.current().nextLong(100, 5001))))));

    // One step of the path to the price: the field the path names next holds the next step.
    private static final class Link {
        private Object zza, h, d, ae;

        Link zza(Object next) { zza = next; return this; }
        Link h(Object next) { h = next; return this; }
        Link d(Object next) { d = next; return this; }
        Link ae(Object next) { ae = next; return this; }
    }

    public String getResponseId() { return responseId; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }

    @Override
    public String toString() {
        return "{\n  \"Response ID\": \"" + responseId + "\",\n  \"Loaded Adapter Response\": " + loadedAdapterResponseInfo + "\n}";
    }
}
