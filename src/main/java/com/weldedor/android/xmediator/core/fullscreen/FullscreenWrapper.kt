/*
 * Defines the fullscreen ad wrapper and its factory. Also defines a listener that routes each
 * event of one wrapped ad both to the owning auto-loading ad and to the public listeners for its
 * placement.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.FullscreenListener

/** One fullscreen ad of type T for a placement. */
internal interface FullscreenWrapper<T> {
    fun isReady(): Boolean
    fun load()
    fun show(activity: Activity, adSpace: String?)
    fun destroy()
}

internal interface FullscreenWrapperFactory<T> {
    /**
     * create takes the placement id and the auto-loading listener that the wrapped ad's events
     * should reach.
     */
    fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}

internal val Category.Companion.autoloadingAd: Category get() = Category("AutoloadingAd")

/**
 * Listens to one wrapped ad and tells both the owning auto-loading ad and the public listeners.
 */
internal class FullscreenWrapperListener<L : FullscreenListener>(
    private val placementId: String,
    private val autoLoading: AutoLoadingFullscreenListener,
    private val notifier: FullscreenEventNotifier<L>,
    private val rewardEvent: (L) -> Unit = {},
) : LoadListener, ShowListener, RewardListener, ExpirationListener {
    // Load success reaches the auto-loading ad first, then the public listeners.
    override fun onLoaded(loadResult: LoadResult) {
        autoLoading.onLoaded(loadResult)
        notifier.onLoaded(placementId, loadResult)
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        // Logs under the AutoloadingAd category before either side hears of the failure. The
        // auto-loading side receives no error details.
        XMediatorLogger.debug(Category.autoloadingAd) { "$placementId failed to load: $loadError" }
        autoLoading.onFailedToLoad()
        notifier.notify { it.onFailedToLoad(placementId, loadError, loadResult) }
    }

    override fun onShowed() = notifier.notify { it.onShowed(placementId) }

    override fun onFailedToShow(showError: ShowError) {
        // Show failures and dismissals reach the public listeners before the auto-loading ad, the
        // reverse of the order used for load events.
        notifier.onFailedToShow(placementId, showError)
        autoLoading.onFailedToShow(showError)
    }

    override fun onDismissed() {
        notifier.notify { it.onDismissed(placementId) }
        autoLoading.onDismissed()
    }

    override fun onClicked() = notifier.notify { it.onClicked(placementId) }

    override fun onImpression(impressionData: ImpressionData) = notifier.notify { it.onImpression(placementId, impressionData) }

    // Reward delivery goes through the constructor's rewardEvent, a no-op by default, so formats
    // without rewards send nothing.
    override fun onEarnedReward() = notifier.notify(rewardEvent)

    // Expiry reaches only the auto-loading ad; public listeners are not told.
    override fun onExpired() = autoLoading.onExpired()
}
