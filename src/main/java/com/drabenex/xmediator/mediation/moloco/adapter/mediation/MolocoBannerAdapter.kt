/*
 * Loads one Moloco banner. load first checks that the activity is still alive. It then asks Moloco
 * to create a banner of the requested size and loads it from the bid response. view is set to the
 * banner only after the load succeeds, so it stays null until then. destroy releases the banner
 * and clears both references.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.Moloco
import java.lang.ref.WeakReference

/** Wraps one Moloco banner loaded from the won bid; its view is exposed once the ad loads. */
internal class MolocoBannerAdapter(
    private val loadParams: MolocoLoadParams,
    private val bannerSize: BannerSize,
    private val activityWeakReference: WeakReference<Activity>,
) : BannerAdapter {

    override var view: View? = null
    /**
     * True because the shared show listener reports onNetworkImpression whenever Moloco says the
     * ad showed.
     */
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var banner: Banner? = null

    /**
     * The lambda runs before onLoaded, so view already holds the banner when success is reported.
     */
    private val adLoadListener = molocoLoadListener("Banner", loadParams.adUnitId) { view = banner }

    /**
     * The lambda reads showListener on each callback, so a listener set after load still receives
     * the events.
     */
    private val adShowListener = molocoShowListener { showListener }

    override fun load() {
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        Moloco.createBanner(activity, loadParams.adUnitId, bannerSize.width, bannerSize.height) { created ->
            if (created == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "AD_NOT_CREATED"))
            } else {
                banner = created
                created.adShowListener = adShowListener
                created.load(loadParams.bidResponse, adLoadListener)
            }
        }
    }

    override fun destroy() {
        banner?.destroy()
        banner = null
        view = null
    }
}
