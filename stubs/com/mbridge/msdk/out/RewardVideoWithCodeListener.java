// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

public interface RewardVideoWithCodeListener {
    void onLoadSuccess(MBridgeIds ids);
    void onVideoLoadSuccess(MBridgeIds ids);
    void onVideoLoadFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onAdShow(MBridgeIds ids);
    void onShowFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onVideoAdClicked(MBridgeIds ids);
    void onVideoComplete(MBridgeIds ids);
    void onEndcardShow(MBridgeIds ids);
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}
