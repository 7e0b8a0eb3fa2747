// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

// A bid for the requested slots; the stand-in carries no targeting values or creative.
public class DTBAdResponse {
    private final String bidId;

    DTBAdResponse(String bidId) { this.bidId = bidId; }

    public String getBidId() { return bidId; }
    public String getCrid() { return null; }
    public String getRenderingBundle() { return null; }
    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() { return Collections.emptyMap(); }
    public Map<String, String> getDefaultVideoAdsRequestCustomParams() { return Collections.emptyMap(); }
}
