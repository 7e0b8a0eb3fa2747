/*
 * Keeps APS bid responses by slotId until a load needs one. Each public setter wraps the response
 * under its ad format's name, and the first later load for that slot removes the entry and passes
 * it to LevelPlay as APS network data.
 */
package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.unity3d.mediation.LevelPlay
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object LevelPlayMediationAPS {

    private val responses = ConcurrentHashMap<String, JSONObject>() // Key: slotId, Value: JSONObject

    private fun popResponseFor(slotId: String?) = slotId?.let { responses.remove(it) }

    @JvmStatic
    fun setBannerResponse(slotId: String, response: JSONObject) = setResponse(slotId, LevelPlay.AdFormat.BANNER to response)

    @JvmStatic
    fun setInterstitialResponse(slotId: String, response: JSONObject) = setResponse(slotId, LevelPlay.AdFormat.INTERSTITIAL to response)

    @JvmStatic
    fun setRewardedResponse(slotId: String, response: JSONObject) = setResponse(slotId, LevelPlay.AdFormat.REWARDED to response)

    private fun setResponse(slotId: String, response: Pair<LevelPlay.AdFormat, JSONObject>) {
        XMediatorLogger.info(Category.levelPlay) {
            "APS ${if (responses[slotId] == null) "adding" else "replacing"} response for slotId $slotId"
        }
        // A second set for the same slot replaces the first, so only the latest response is sent.
        // The JSON has one key, the format's toString.
        responses[slotId] = JSONObject().apply { this.put(response.first.toString(), response.second) }
    }

    internal fun setLevelPlayAPSNetworkDataFor(slotId: String?) {
        // A null slotId, or a slot with nothing stored, returns without calling LevelPlay.
        // Removing the entry means each response is used at most once.
        val response = popResponseFor(slotId) ?: return
        XMediatorLogger.info(Category.levelPlay) { "APS setting params for slotId $slotId" }

        LevelPlay.setNetworkData("APS", response)
    }
}
