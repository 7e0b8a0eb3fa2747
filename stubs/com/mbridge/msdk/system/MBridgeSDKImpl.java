// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.system;

import android.content.Context;
import com.mbridge.msdk.out.SDKInitStatusListener;
import java.util.HashMap;
import java.util.Map;

// Initialization succeeds at once; the privacy settings are only kept.
public class MBridgeSDKImpl {
    private Integer consentStatus;
    private boolean doNotTrack;
    private boolean coppa;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        // This stub succeeds without checking the configuration, whereas Mintegral calls
        // onInitFail when initialization fails.
        listener.onInitSuccess();
    }

    // Reads the consent the CMP stored on the device (IAB TCF gdprApplies); unset stays null.
    public void setConsentStatus(Context context) {
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        consentStatus = preferences.contains("IABTCF_gdprApplies") ? preferences.getInt("IABTCF_gdprApplies", 0) : null;
    }

    public Integer getConsentStatus(Context context) { return consentStatus; }

    public void setDoNotTrackStatus(boolean doNotTrack) { this.doNotTrack = doNotTrack; }

    public void setCoppaStatus(Context context, boolean coppa) { this.coppa = coppa; }
}
