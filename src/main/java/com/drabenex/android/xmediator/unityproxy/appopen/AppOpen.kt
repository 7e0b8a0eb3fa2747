/*
 * Wraps one core app open ad for a Unity caller, with commands running on the main-thread executor
 * and callbacks on a background executor. create, destroy, load and show each queue a block on
 * mainThreadExecutor. create's block builds the core ad and attaches a BackgroundAppOpenListener,
 * which converts each core callback's data to DTOs before passing it to the UnityAppOpenListener.
 * isReady and isAdSpaceCapped instead read the core ad directly on the calling thread.
 */
package com.drabenex.android.xmediator.unityproxy.appopen

import android.app.Activity

import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

import java.util.concurrent.Executor

class AppOpen(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * This is assigned only inside the queued create block. isReady and isAdSpaceCapped report
     * false before that block has run.
     */
    @Volatile
    private lateinit var appOpen: com.drabenex.xmediator.core.api.AppOpen

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    /**
     * Returns right away; the core ad and its listener are set together later, inside the queued
     * block.
     */
    fun create(placementId: String, appOpenListener: UnityAppOpenListener) = runOnUiThread {
        appOpen = com.drabenex.xmediator.core.api.AppOpen.create(placementId)
        appOpen.listener = BackgroundAppOpenListener(appOpenListener)
    }

    /**
     * destroy, load and show read appOpen inside their queued blocks, so create's block must have
     * run first, or the lateinit read throws UninitializedPropertyAccessException on the
     * main-thread executor.
     */
    fun destroy() = runOnUiThread {
        appOpen.destroy()
    }

    /**
     * The isInitialized check short-circuits, so this answers false without touching the core ad
     * until create's block has run.
     */
    fun isAdSpaceCapped(adSpace: String) = this::appOpen.isInitialized && appOpen.isAdSpaceCapped(adSpace)

    fun isReady() = this::appOpen.isInitialized && appOpen.isReady()

    /**
     * A null customProperties loads with no properties; otherwise the DTO is first converted to
     * the core type.
     */
    fun load(customProperties: CustomPropertiesDto?) = runOnUiThread {
        if (customProperties != null) {
            appOpen.load(customProperties.toCustomProperties())
        } else {
            appOpen.load()
        }
    }

    fun show(activity: Activity) = runOnUiThread {
        appOpen.show(activity)
    }

    fun show(activity: Activity, adSpace: String) = runOnUiThread {
        appOpen.show(activity, adSpace)
    }

    /**
     * Each callback only queues a block on backgroundThreadExecutor, so the DTO conversion and the
     * Unity call both happen inside that block.
     */
    private inner class BackgroundAppOpenListener(
        private val appOpenListener: UnityAppOpenListener
    ) : com.drabenex.xmediator.core.api.AppOpen.Listener {

        override fun onClicked() = runOnBackgroundThread {
            appOpenListener.onClicked()
        }

        override fun onDismissed() = runOnBackgroundThread {
            appOpenListener.onDismissed()
        }

        /**
         * A null loadResult is passed on as a null DTO, so the failure is still reported.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = runOnBackgroundThread {
            appOpenListener.onFailedToLoad(
                loadError.toErrorDto(),
                loadResult?.let { LoadResultDto.from(it) }
            )
        }

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread {
            appOpenListener.onFailedToShow(showError.toDto())
        }

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread {
            appOpenListener.onImpression(ImpressionDataDto.from(impressionData))
        }

        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread {
            // The core result's extras go along as a second argument next to its DTO.
            appOpenListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
        }

        /**
         * The results keep their order in the array, and an empty list gives an empty array.
         */
        override fun onPrebiddingFinished(result: PrebiddingResults) = runOnBackgroundThread {
            appOpenListener.onPrebiddingFinished(
                result.results.map { it.toPrebidResultDto() }.toTypedArray()
            )
        }

        override fun onShowed() = runOnBackgroundThread {
            appOpenListener.onShowed()
        }
    }
}
