/*
 * Adds targeting to a Google ad request builder before the request is built.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.AbstractAdRequestBuilder

/** Copies the instance's extra params onto a request builder as custom targeting. */
internal object AdRequestBuilderHelper {
    fun <T : AbstractAdRequestBuilder<T>> build(builder: T, extraParams: Map<String, Any>?): T {
        // Every value becomes text through toString(); a null map adds nothing, and the same
        // builder is returned so calls can be chained.
        extraParams?.forEach { (key, value) -> builder.addCustomTargeting(key, value.toString()) }
        return builder
    }
}
