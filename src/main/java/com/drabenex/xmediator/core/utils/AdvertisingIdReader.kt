/*
 * Looks up AdvertisingIdClient by name, calls its static getAdvertisingIdInfo, then calls getId on
 * the result, all through reflection.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Reads the Google advertising id by reflection, so the core does not depend on Play Services. */
class AdvertisingIdReader {

    /** Blocking: call off the main thread. Null when Play Services is missing or the id is unavailable. */
    fun read(context: Context): String? =
        try {
            val client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            // invoke takes a null receiver for a static method.
            val info = client.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
            info?.javaClass?.getMethod("getId")?.invoke(info) as String?
        } catch (throwable: Throwable) {
            XMediatorLogger.debug { "Advertising id not available: ${throwable.javaClass.simpleName} - ${throwable.message}" }
            null
        }
}
