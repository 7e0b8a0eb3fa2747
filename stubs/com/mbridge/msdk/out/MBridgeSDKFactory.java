// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

public final class MBridgeSDKFactory {
    private static final MBridgeSDKImpl sdk = new MBridgeSDKImpl();

    private MBridgeSDKFactory() {}

    public static MBridgeSDKImpl getMBridgeSDK() { return sdk; }
}
