/*
 * Carries the logger, the loaded waterfall result and its lifecycle tracker together after a
 * successful native load.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

internal class WaterfallLoadedContext(
    val adTypeLogger: AdTypeLogger,
    val waterfallLoaded: LoadResult3,
    val adNotifier: AdLifecycleTracker
)
