// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

// A bid always comes back, on the main thread.
public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) { this.networkInfo = networkInfo; }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdResponse response = new DTBAdResponse(UUID.randomUUID().toString());
        // Only onSuccess is called here; the APS SDK calls onFailure when no bid comes back.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
    }
}
