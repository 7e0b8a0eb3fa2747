/*
 * Builds an ImpressionNotifier for one loaded banner. It wraps the load result in a
 * WaterfallResultProvider, and each call creates its own dispatchers and a coroutine scope on the
 * background dispatcher, so separate notifiers share no scope.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CoroutineScope

internal class ImpressionNotifierFactory(
    private val adTypeLogger: AdTypeLogger
) : ImpressionNotifierProvider {

    override fun createNotifier(
        uuid: String,
        loadResult: InternalLoadResult,
        adNotifier: AdLifecycleTracker
    ): ImpressionNotifier {
        val coroutineDispatchers = CoroutineDispatchers()
        // The trackers launch their coroutines in this scope, switching to the main or background
        // dispatcher as each job needs.
        val coroutineScope = CoroutineScope(coroutineDispatchers.background)
        val resultProvider = WaterfallResultProvider(loadResult)

        return ImpressionNotifier(
            coroutineDispatchers,
            coroutineScope,
            resultProvider,
            adNotifier,
            uuid,
            adTypeLogger,
        )
    }

}
