/*
 * Turns slot and banner settings into SDK ad size requests and attaches a privacy setting to them.
 * Banner and interstitial sizes take the slot's bid id directly. Video size follows the screen
 * orientation, and consent goes on pubSettings as a JSON object.
 */
package com.drabenex.xmediator.mediation.aps.utils

import android.content.Context
import android.content.res.Configuration
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import org.json.JSONException
import org.json.JSONObject

private fun createPrivacyObject(doNotSell: Boolean): JSONObject = JSONObject().apply {
    try {
        // doNotSell true stores "1-Y-" and false stores "1-N-"; if put throws, the error is logged
        // and the object comes back empty.
        put("us_privacy", if (doNotSell) "1-Y-" else "1-N-")
    } catch (e: JSONException) {
        XMediatorLogger.error(Category.aps) { "Failed to create privacy json object: ${e.message}" }
    }
}

fun getBannerSize(bannerSize: BannerSize, bidSlot: BidSlot): DTBAdSize =
    DTBAdSize(bannerSize.width, bannerSize.height, bidSlot.bidID)

fun BidSlot.getInterstitialSize(): DTBAdSize =
    DTBAdSize.DTBInterstitialAdSize(bidID)

private fun getScreenOrientation(context: Context?): Int =
    context?.applicationContext?.resources?.configuration?.orientation
        ?: Configuration.ORIENTATION_LANDSCAPE

fun getVideoSize(context: Context?, bidSlot: BidSlot): DTBAdSize {
    val orientation = getScreenOrientation(context)
    val (width, height) = when (orientation) {
        // Landscape gives 640 by 390; portrait or an undefined orientation swaps them to 390 by
        // 640.
        Configuration.ORIENTATION_LANDSCAPE -> 640 to 390
        else -> 390 to 640
    }
    return DTBAdSize.DTBVideo(width, height, bidSlot.bidID)
}

fun DTBAdSize.setConsentConfiguration(consentConfiguration: ConsentConfiguration) {
    // When doNotSell is null, pubSettings is left untouched.
    consentConfiguration.doNotSell?.let {
        pubSettings = createPrivacyObject(it)
    }
}
