// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface NewInterstitialWithCodeListener {
    void onResourceLoadSuccess(MBridgeIds ids);
    void onResourceLoadFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onAdShow(MBridgeIds ids);
    void onShowFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onAdClicked(MBridgeIds ids);
    void onAdClose(MBridgeIds ids, RewardInfo info);
}
