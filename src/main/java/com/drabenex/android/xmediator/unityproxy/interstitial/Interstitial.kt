/*
 * Wraps a core interstitial so that every command (create, destroy, load, show) is queued on the
 * main-thread executor, while every listener callback is converted to DTOs and re-posted on the
 * background executor. create must be called before destroy, load or show, because their queued
 * tasks read the property that create's task assigns. The isReady and isAdSpaceCapped queries run
 * on the caller's thread and do not use either executor.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor

/**
 * Both executors can be replaced through the constructor, and every public command and every
 * callback goes through one of them.
 */
class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor,
) {
    /**
     * Assigned only inside the main-thread task queued by create; isReady and isAdSpaceCapped read
     * it on the caller's thread and report false if that task has not run yet.
     */
    @Volatile
    private lateinit var interstitial: com.drabenex.xmediator.core.api.Interstitial

    /**
     * Returns as soon as the task is queued, so the core instance exists only after the main
     * executor runs it. The wrapping listener makes core callbacks reach the Unity listener
     * through the background executor rather than on the thread they arrive on.
     */
    fun create(placementId: String, interstitialListener: UnityInterstitialListener) =
        runOnUiThread {
            interstitial = com.drabenex.xmediator.core.api.Interstitial.create(placementId).apply {
                listener = BackgroundInterstitialListener(interstitialListener)
            }
        }

    fun destroy() = runOnUiThread {
        interstitial.destroy()
    }

    /**
     * The isInitialized check returns false instead of throwing when create's task has not yet
     * assigned the property, and the && skips the core call in that case.
     */
    fun isAdSpaceCapped(adSpace: String) = this::interstitial.isInitialized && interstitial.isAdSpaceCapped(adSpace)

    fun isReady() = this::interstitial.isInitialized && interstitial.isReady()

    /**
     * A null DTO selects the core's no-argument load. A non-null one is converted first and then
     * passed on.
     */
    fun load(customProperties: CustomPropertiesDto?) = runOnUiThread {
        if (customProperties != null) {
            interstitial.load(customProperties.toCustomProperties())
        } else {
            interstitial.load()
        }
    }

    fun show(activity: Activity) = runOnUiThread {
        interstitial.show(activity)
    }

    fun show(activity: Activity, adSpace: String) = runOnUiThread {
        interstitial.show(activity, adSpace)
    }

    private fun runOnBackgroundThread(block: () -> Unit) = backgroundThreadExecutor.execute {
        block()
    }

    private fun runOnUiThread(block: () -> Unit) = mainThreadExecutor.execute {
        block()
    }

    /**
     * Declared inner so its callbacks can use the outer runOnBackgroundThread and, through it,
     * this wrapper's backgroundThreadExecutor.
     */
    private inner class BackgroundInterstitialListener(
        private val interstitialListener: UnityInterstitialListener,
    ) : com.drabenex.xmediator.core.api.Interstitial.Listener {
        override fun onClicked() = runOnBackgroundThread {
            interstitialListener.onClicked()
        }

        override fun onDismissed() = runOnBackgroundThread {
            interstitialListener.onDismissed()
        }

        /**
         * The core may supply no load result; a null one reaches the Unity listener as null rather
         * than as an empty DTO.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = runOnBackgroundThread {
            interstitialListener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) })
        }

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread {
            interstitialListener.onFailedToShow(showError.toDto())
        }

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread {
            interstitialListener.onImpression(ImpressionDataDto.from(impressionData))
        }

        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread {
            // The extras are passed beside the DTO as a separate argument, taken straight from the
            // core result.
            interstitialListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
        }

        /**
         * Each prebid result becomes one DTO in the same order, and an empty result list yields an
         * empty array.
         */
        override fun onPrebiddingFinished(result: PrebiddingResults) = runOnBackgroundThread {
            interstitialListener.onPrebiddingFinished(result.results.map {
                it.toPrebidResultDto()
            }.toTypedArray())
        }

        override fun onShowed() = runOnBackgroundThread {
            interstitialListener.onShowed()
        }
    }
}
