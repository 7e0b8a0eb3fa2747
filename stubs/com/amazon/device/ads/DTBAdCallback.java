// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
