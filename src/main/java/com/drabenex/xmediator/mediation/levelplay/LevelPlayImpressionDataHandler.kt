/*
 * Connects LevelPlay's process-wide impression stream to LevelPlayBannerHandler, which picks the
 * banner by auction id.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerHandler
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/** LevelPlay's global impression listener for banners, registered once; each impression goes to the banner of its auction. */
internal object LevelPlayImpressionDataHandler : LevelPlayImpressionDataListener {
    private var registered = false

    @Synchronized
    fun register() {
        // Synchronized together with the flag, so repeated or concurrent calls add this listener
        // to LevelPlay only once. It is never removed.
        if (registered) return
        registered = true
        LevelPlay.addImpressionDataListener(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        LevelPlayBannerHandler.onImpression(impressionData)
    }
}
