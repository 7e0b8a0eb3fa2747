/*
 * Contract for network native ads. Loading comes from Loadable, and render fills the app's
 * NativeView. render returns either the network's view with the components it filled, or an
 * AdapterShowError.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** A network native ad that renders itself into the app's NativeView. */
interface NativeAdapter : Loadable {
    var showListener: AdapterShowListener?
    fun isReady(): Boolean
    /**
     * adSpace may be null. availableComponents in the result lists which NativeComponent values
     * the network actually filled.
     */
    suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView>
}

/** The network's rendered ad view and the components it filled. */
class NativeAdapterView(
    val nativeAdView: View,
    val availableComponents: Set<NativeComponent>
)

/**
 * LoadedNativeAdapter is only another name for NativeShowListener, not a separate type.
 */
internal typealias LoadedNativeAdapter = NativeShowListener
