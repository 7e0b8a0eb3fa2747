// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) { this.completeView = completeView; }

    public boolean isCompleteView() { return completeView; }

    @Override
    public String toString() { return "RewardInfo{completeView=" + completeView + "}"; }
}
