/*
 * Gives Unity static, id-based access to app open ads. create builds an AppOpen, starts its
 * creation and stores it under a new random UUID string, which it returns. Every other method
 * looks that id up, so an unknown or destroyed id makes commands do nothing and queries return
 * false.
 */
package com.drabenex.android.xmediator.unityproxy.appopen

import android.app.Activity

import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto

import java.util.UUID

object AppOpenProxy {

    private val appOpens = mutableMapOf<String, AppOpen>()

    /**
     * Factory that create calls once per new instance; by default it builds an AppOpen with the
     * default executors.
     */
    private var createAppOpen: () -> AppOpen = { AppOpen() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityAppOpenListener
    ): String {
        val instanceId = UUID.randomUUID().toString()
        createAppOpen().let { interstitial ->
            interstitial.create(placementId, listener)
            appOpens[instanceId] = interstitial
        }

        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy is queued, so a second call with the same id does
        // nothing.
        appOpens.remove(instanceId)?.destroy()
    }

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String) =
        appOpens[instanceId]?.isAdSpaceCapped(adSpace) ?: false

    @JvmStatic
    fun isReady(instanceId: String) = appOpens[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        appOpens[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        appOpens[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        appOpens[instanceId]?.show(activity, adSpace)
    }
}
