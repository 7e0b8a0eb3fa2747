/*
 * Wraps one core Rewarded ad so that every call into it is posted to the main-thread executor and
 * every listener event is posted back to the background executor, with the event data converted to
 * DTOs. create must come first, because load, show and destroy read the lateinit field inside
 * their posted tasks and so rely on create's task having run before them. isReady and
 * isAdSpaceCapped instead run on the caller's thread and return false until the field is set.
 * Events flow from the core ad through BackgroundRewardedListener to the UnityRewardedListener
 * given to create.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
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
 * The executors are constructor parameters with defaults, so other executors can be passed in
 * place of the main and background ones.
 */
internal class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Assigned inside a posted main-thread task; the direct queries check that it is initialized,
     * since they may run before create's task has.
     */
    @Volatile
    private lateinit var rewarded: com.drabenex.xmediator.core.api.Rewarded

    /**
     * In this class it is used only by the listener callbacks, so the Unity listener is always
     * called through the background executor.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }

    /**
     * Every call that touches the core ad except the two queries goes through here.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }

    /**
     * The listener wrapper is set in the same task that creates the core ad, so any task that runs
     * after this one sees the ad with its listener attached.
     */
    fun create(placementId: String, rewardedListener: UnityRewardedListener) {
        runOnUiThread {
            rewarded = com.drabenex.xmediator.core.api.Rewarded.create(placementId)
            rewarded.listener = BackgroundRewardedListener(rewardedListener)
        }
    }

    fun destroy() {
        runOnUiThread {
            rewarded.destroy()
        }
    }

    /**
     * This runs on the caller's thread, and && short-circuits, so the field is never read before
     * create's task has assigned it; until then the result is false.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean =
        this::rewarded.isInitialized && rewarded.isAdSpaceCapped(adSpace)

    fun isReady(): Boolean =
        this::rewarded.isInitialized && rewarded.isReady()

    /**
     * A null argument selects the no-argument load overload rather than an empty set of
     * properties.
     */
    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            if (customProperties != null) {
                rewarded.load(customProperties.toCustomProperties())
            } else {
                rewarded.load()
            }
        }
    }

    fun show(activity: Activity) {
        runOnUiThread {
            rewarded.show(activity)
        }
    }

    /**
     * Same as the single-argument show, but it passes the ad space name on to the core show.
     */
    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            rewarded.show(activity, adSpace)
        }
    }

    /**
     * Each callback converts the core types to DTOs inside the background task, not on the thread
     * that raised the event.
     */
    private inner class BackgroundRewardedListener(private val rewardedListener: UnityRewardedListener) :
        com.drabenex.xmediator.core.api.Rewarded.Listener {

        override fun onClicked() {
            runOnBackgroundThread { rewardedListener.onClicked() }
        }

        override fun onDismissed() {
            runOnBackgroundThread { rewardedListener.onDismissed() }
        }

        override fun onEarnedReward() {
            runOnBackgroundThread { rewardedListener.onEarnedReward() }
        }

        /**
         * loadResult may be null, and then the Unity listener gets null in place of a
         * LoadResultDto.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                rewardedListener.onFailedToLoad(
                    loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) }
                )
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                rewardedListener.onFailedToShow(
                    showError.toDto()
                )
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                rewardedListener.onImpression(
                    ImpressionDataDto.from(impressionData)
                )
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            // The extras are passed through unconverted alongside the DTO.
            runOnBackgroundThread { rewardedListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras) }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            // Each prebid result is converted and the list is turned into an array, so an empty
            // results list gives an empty array.
            runOnBackgroundThread { rewardedListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray()) }
        }

        override fun onShowed() {
            runOnBackgroundThread { rewardedListener.onShowed() }
        }
    }
}
