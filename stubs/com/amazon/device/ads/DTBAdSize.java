// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;
    private JSONObject pubSettings;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public JSONObject getPubSettings() { return pubSettings; }
    public void setPubSettings(JSONObject pubSettings) { this.pubSettings = pubSettings; }

    // Full-screen display slot; the size is the screen's, so none is given.
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) { super(0, 0, slotUUID); }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) { super(width, height, slotUUID); }
    }
}
