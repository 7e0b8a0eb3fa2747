/*
 * Binds one Banner to its placement id. The wrapper becomes the banner's listener and forwards
 * each event to the shared BannerEventNotifier with that id added. BannerWrapperFactory builds the
 * Banner and its wrapper together but does not load it; BannerAds.create starts the load.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

/** One banner for a placement; its events reach the public listeners through the notifier. */
class BannerWrapper(
    private val placementId: String,
    val banner: Banner,
    private val eventNotifier: BannerEventNotifier,
) : Banner.Listener {
    init {
        // Set in init, so the banner reports to this wrapper from construction, before
        // BannerAds.create calls load; the assignment replaces any listener the banner held.
        banner.listener = this
    }

    /**
     * Each override adds the stored placement id, because Banner.Listener callbacks carry none.
     */
    override fun onLoaded(loadResult: LoadResult) = eventNotifier.onLoaded(placementId, loadResult)

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) =
        eventNotifier.onFailedToLoad(placementId, loadError, loadResult)

    override fun onImpression(impressionData: ImpressionData) = eventNotifier.onImpression(placementId, impressionData)

    override fun onClicked() = eventNotifier.onClicked(placementId)
}

/**
 * Built with the same notifier that BannerAds registers listeners on, so every wrapper it makes
 * reports to those listeners.
 */
class BannerWrapperFactory(private val eventNotifier: BannerEventNotifier) {
    fun create(placementId: String, size: Banner.Size): BannerWrapper =
        BannerWrapper(placementId, Banner.create(placementId, size), eventNotifier)
}
