/*
 * Public lifecycle states of a native ad as a sealed hierarchy, so a when over them can be
 * exhaustive.
 */
package com.drabenex.xmediator.core.domain.native_

/**
 * Lifecycle states of a native ad. Most states are singletons, but Failed carries an optional
 * error code and Idle has no shared instance.
 */
sealed class NativeAdState {

    object Clicked : NativeAdState()

    object Destroyed : NativeAdState()

    object Expired : NativeAdState()

    /**
     * errorCode is null when the failure had no code.
     */
    class Failed(val errorCode: Int? = null) : NativeAdState()

    /**
     * Idle is a plain class, so two Idle() objects are not equal with ==; test for it with is.
     */
    class Idle : NativeAdState()

    object Loading : NativeAdState()

    object Paused : NativeAdState()

    object Ready : NativeAdState()

    object Shown : NativeAdState()
}
