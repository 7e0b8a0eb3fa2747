/*
 * Builds a deferred step that shows an already loaded native ad during autorefresh. On failure the
 * ad is destroyed and the next refresh is rescheduled; on success it becomes the current ad and
 * the load and then show callbacks fire.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.domain.native_.NativeShowConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.withContext

@Suppress("LongMethod", "StringLiteralDuplication")
internal fun showAutorefreshBlock(
    native: Native,
    ad: NativeAd,
    show: NativeShowConfiguration,
    autorefreshListener: Native.AutorefreshListener,
): suspend () -> Unit {
    return {
        // The context is read when the lambda runs, not when it is built.
        withContext(native.contextHolder.contextFlow.value) {
            // Removes the previous ad's views before the new ad is placed.
            native.adHolder.container.removeAllViews()
            when (val result = ad.show(native.adHolder.container, show.configuration, show.adSpace, native.listener)) {
                is Either.Error -> {
                    native.logger.log(Level.INFO) { "Show autorefresh failure. { layout: ${show.configuration.layout}, error: ${result.error} }" }
                    ad.destroy()
                    // Reschedules only when an autorefresh setting is present.
                    native.autoRefresh?.let { native.autoRefresher.schedule(it, native.adHolder.adSpace) }
                }
                is Either.Success -> {
                    native.logger.log(Level.INFO) { "Show autorefresh success. { layout: ${show.configuration.layout} }" }
                    // Recorded before any listener callback fires.
                    autorefreshListener.currentAd = ad
                    native.listener?.onLoaded(result.value.result.toLoadResult())
                    native.listener?.onShowed()
                    native.onShowSuccess(result.value)
                }
            }
        }
    }
}
