/*
 * Result listener that ignores every cached ad it receives.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance

internal object NoOpCacheableAdListener : AdResultListener {

    override fun onResult(cacheableAd: WaterfallInstance) {
        /* no-op */
    }

}
