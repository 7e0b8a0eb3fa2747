/*
 * Wraps one Moloco interstitial. onLoad checks that the activity is alive, has Moloco create the
 * ad through a callback, keeps it, and loads it from the bid response. onShowed shows it on the
 * given activity with the shared show listener, and onDestroy releases it.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.Moloco
import java.lang.ref.WeakReference

/** Wraps one Moloco interstitial ad loaded from the won bid. */
internal class MolocoInterstitialAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : InterstitialAdapter() {

    private var ad: InterstitialAd? = null

    private val adLoadListener = molocoLoadListener("Interstitial", loadParams.adUnitId)

    private val adShowListener = molocoShowListener { showListener }

    /**
     * True only once an ad exists and Moloco reports it loaded; false before creation and after
     * destroy.
     */
    override fun isReady(): Boolean = ad?.isLoaded ?: false

    /** Like the banner, a load needs the activity to still be alive. */
    override fun onLoad() {
        // Only whether the activity is alive is checked; the activity itself is not passed to
        // createInterstitial.
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        Moloco.createInterstitial(loadParams.adUnitId) { created ->
            if (created == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "AD_NOT_CREATED"))
            } else {
                ad = created
                created.load(loadParams.bidResponse, adLoadListener)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when no ad was ever created.
        ad?.show(activity, adShowListener)
    }

    override fun onDestroy() {
        ad?.destroy()
        ad = null
    }
}
