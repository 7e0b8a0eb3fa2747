// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

public interface BannerAdWithCodeListener {
    void onLoadSuccessed(MBridgeIds ids);
    void onLoadFailedWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onLogImpression(MBridgeIds ids);
    void onClick(MBridgeIds ids);
    void onCloseBanner(MBridgeIds ids);
}
