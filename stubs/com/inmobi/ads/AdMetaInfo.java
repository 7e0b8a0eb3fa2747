// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeID;

    AdMetaInfo(String creativeID) { this.creativeID = creativeID; }

    public String getCreativeID() { return creativeID; }
}
