/*
 * The inspector's close callback ignores whatever result it reports and only runs onClosed.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.google.android.gms.ads.MobileAds

/** Opens Google's Ad Inspector; the debugging suite calls it by reflection and is told when it closes. */
fun openAdInspector(context: Context, onClosed: Runnable) {
    MobileAds.openAdInspector(context) { onClosed.run() }
}
