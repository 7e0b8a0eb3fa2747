// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {}

    // The stand-in's bids carry no price point.
    public static String getPricePoint(DTBAdResponse response) { return null; }

    public static String getBidInfo(DTBAdResponse response) { return response.getBidId(); }
}
