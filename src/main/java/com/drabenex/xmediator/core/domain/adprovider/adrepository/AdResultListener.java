/*
 * Callback contract through which a waterfall instance result is handed to a listener.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance;

public interface AdResultListener {

    void onResult(WaterfallInstance instance);
}
