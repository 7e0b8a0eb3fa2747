/*
 * Adapts one SDK Native ad to the placement-keyed event model. The wrapper registers itself as the
 * ad's listener when constructed and records the latest successful LoadResult. It relays show,
 * click and impression callbacks to the shared NativeEventNotifier, tagged with its placement id.
 * NativeWrapperFactory builds each wrapper around a freshly created Native.
 */
package com.weldedor.android.xmediator.core.nativeads

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

/** One native ad for a placement; keeps its last load result and forwards its events to the notifier. */
class NativeWrapper(
    private val placementId: String,
    private val native: Native,
    private val eventNotifier: NativeEventNotifier,
) : Native.Listener {
    /**
     * Null until the first successful load, and null again after any failed load. For example, if
     * a load succeeds and a later reload fails, getLoadResult returns null.
     */
    private var loadResult: LoadResult? = null

    init {
        // Set in init so the ad reports to this wrapper from the first load call. Assigning
        // another listener to the same Native later would replace this one.
        native.listener = this
    }

    fun getLoadResult(): LoadResult? = loadResult

    fun isReady(): Boolean = native.isReady()

    fun load() = native.load()

    fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String?) =
        native.show(container, configuration, adSpace)

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        eventNotifier.onLoaded(placementId, loadResult)
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        // A load failure only clears the cached result; no notifier call is made for it.
        this.loadResult = null
    }

    override fun onShowed() = eventNotifier.onShowed(placementId)

    override fun onFailedToShow(showError: ShowError) = eventNotifier.onFailedToShow(placementId, showError)

    override fun onClicked() = eventNotifier.onClicked(placementId)

    override fun onImpression(impressionData: ImpressionData) = eventNotifier.onImpression(placementId, impressionData)
}

class NativeWrapperFactory(private val eventNotifier: NativeEventNotifier) {
    /**
     * Every call creates a new Native for the placement, and all wrappers share one notifier. Two
     * wrappers for the same placement therefore both report under that id.
     */
    fun create(placementId: String): NativeWrapper = NativeWrapper(placementId, Native.create(placementId), eventNotifier)
}
