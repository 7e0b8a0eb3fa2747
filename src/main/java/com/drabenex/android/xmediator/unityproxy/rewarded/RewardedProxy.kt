/*
 * Static entry point that keeps Rewarded wrappers in a map keyed by random UUID strings, returns
 * that key from create, and routes every later call by key. An unknown or destroyed id is ignored:
 * the queries return false and the actions do nothing. The map is a plain mutable map with no
 * locking of its own.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

object RewardedProxy {

    /**
     * Kept as a var so that how the wrapper is built can be replaced; the default builds it with
     * the default executors.
     */
    private var createRewarded: () -> Rewarded = { Rewarded() }

    private val rewardeds = mutableMapOf<String, Rewarded>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener,
    ): String {
        val instanceId = UUID.randomUUID().toString()
        val rewarded = createRewarded()
        // The wrapper only posts its setup, so the id is returned before the core ad exists, and
        // isReady with this id stays false until that task runs.
        rewarded.create(placementId, listener)
        rewardeds[instanceId] = rewarded
        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy is posted, so any later call with this id is a
        // no-op.
        rewardeds.remove(instanceId)?.destroy()
    }

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String): Boolean {
        return rewardeds[instanceId]?.isAdSpaceCapped(adSpace) ?: false
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean =
        rewardeds[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        rewardeds[instanceId]?.show(activity, adSpace)
    }
}
