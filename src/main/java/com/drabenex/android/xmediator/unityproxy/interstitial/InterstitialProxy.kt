/*
 * Gives Unity static entry points for interstitials, tracked by string instance IDs. create makes
 * a random UUID, builds a wrapper through the factory and stores it under that ID. Every other
 * method looks the wrapper up by ID, so an unknown or destroyed ID turns commands into no-ops and
 * makes queries return false.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

@Suppress("unused")
object InterstitialProxy {
    /**
     * The factory builds each wrapper, and the default gives it the default executors.
     */
    private var createInterstitial: () -> Interstitial =
        { Interstitial() }
    /**
     * Each entry lives from create until destroy is called with its ID.
     */
    private val interstitials = mutableMapOf<String, Interstitial>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityInterstitialListener,
    ) = UUID.randomUUID().toString().also { instanceId ->
        createInterstitial().also { interstitial ->
            interstitial.create(placementId, listener)
            // Stored right after create's task is queued, so later calls with this ID find the
            // wrapper even before its core instance exists.
            interstitials[instanceId] = interstitial
        }
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing the entry first makes a repeated destroy, or any later call with this ID, a
        // no-op.
        interstitials.remove(instanceId)?.destroy()
    }

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String) =
        interstitials[instanceId]?.isAdSpaceCapped(adSpace) ?: false

    @JvmStatic
    fun isReady(instanceId: String) =
        interstitials[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        interstitials[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        interstitials[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        interstitials[instanceId]?.show(activity, adSpace)
    }
}
