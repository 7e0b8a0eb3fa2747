// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import java.util.UUID;

public final class BidManager {
    private static String buyerUid;

    private BidManager() {}

    // The buyer id of this install, made on first request.
    public static synchronized String getBuyerUid(Context context) {
        // Here this is a random UUID held only in memory.
        if (buyerUid == null) buyerUid = UUID.randomUUID().toString();
        return buyerUid;
    }
}
