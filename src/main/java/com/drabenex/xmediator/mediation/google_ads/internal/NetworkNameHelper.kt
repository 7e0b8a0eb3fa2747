/*
 * Gives the loaded adapter's ad source name and falls back to its adapter class name only when
 * that name is empty; a null name stays null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo

internal fun ResponseInfo.resolveAdSourceName(): String? {
    val responseInfo = this
    val adSourceName = responseInfo.loadedAdapterResponseInfo?.adSourceName

    if (adSourceName?.isEmpty() == true) {
        return responseInfo.loadedAdapterResponseInfo?.adapterClassName
    }

    return adSourceName
}
