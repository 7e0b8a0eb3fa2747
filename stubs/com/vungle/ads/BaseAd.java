// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseAd {
    protected final Context context;
    private final String placementId;
    private String creativeId;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }
    /**
     * Always null here, while Vungle sets it once loaded.
     */
    public String getCreativeId() { return creativeId; }

    public abstract void load(String adMarkup);
}
