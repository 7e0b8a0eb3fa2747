/*
 * Runs one native ad through its life: load it through a fresh NativeAdLoader, render it into a
 * caller's container, re-render it on later shows, and release it. The private status field tracks
 * the state. load moves it to Loading and then to Loaded or LoadFailed. show dispatches on it: the
 * first show builds a LoadedNativeAdapter from the stored waterfall context and moves to
 * Presented, and later shows re-render that same adapter into a newly inflated view. A failed
 * render moves the ad to Failed, and destroy ends in Destroyed. Rendering always runs on
 * Dispatchers.Main because it touches views.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryDefaults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTrackerFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult3
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * uuid is exposed to callers; placementId is handed to the loader on every load call.
 */
internal class NativeAd(
    val uuid: String,
    private val placementId: String,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdLifecycleTrackerFactory,
    private val adProviderService: AdProviderService,
) {
    /**
     * Only this class writes the status, and every public member reads it to decide what to do, so
     * each transition below changes what isReady, show and destroy do next.
     */
    var status: NativeAdStatus = NativeAdStatus.Idle()
        private set

    /**
     * Returns true only while Presented and the adapter has reported an impression; a Loaded ad
     * that has not yet been shown returns false.
     */
    fun hasImpression(): Boolean = (status as? NativeAdStatus.Presented)?.loadedAdapter?.impressionReported ?: false

    /**
     * Presented counts as ready because show can re-render an ad that is already presented.
     */
    val isReady: Boolean
        get() =
            when (status) {
                is NativeAdStatus.Loaded,
                is NativeAdStatus.Presented,
                -> true
                is NativeAdStatus.Idle,
                is NativeAdStatus.Loading,
                is NativeAdStatus.LoadFailed,
                is NativeAdStatus.Failed,
                is NativeAdStatus.Destroyed,
                -> false
            }

    /**
     * Each call builds a new loader and suspends until the waterfall finishes. On success the
     * whole loaded context is kept in Loaded, but only waterfallLoaded is returned to the caller.
     */
    suspend fun load(): Either<WaterfallResult, LoadResult3> {
        val loader = NativeAdLoader(adTypeLogger, adNotifierProvider, adProviderService)
        // Status is set before suspending, so isReady reads false while the waterfall runs.
        status = NativeAdStatus.Loading(loader)
        val loadResult = loader.load(placementId)
        return when (loadResult) {
            is Either.Error -> {
                status = NativeAdStatus.LoadFailed(loadResult.error)
                loadResult.error.error()
            }
            is Either.Success -> {
                status = NativeAdStatus.Loaded(loadResult.value)
                loadResult.value.waterfallLoaded.success()
            }
        }
    }

    /**
     * adSpace reaches the render path as adInstanceId. A Loaded ad gets its first render, and a
     * Presented ad is re-rendered.
     */
    suspend fun show(
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        listener: Native.Listener?,
    ): Either<NativeAdState, NativeShowSuccess> =
        when (status) {
            is NativeAdStatus.Loaded -> renderFirst((status as NativeAdStatus.Loaded).context, container, configuration, adSpace, listener)
            is NativeAdStatus.Presented -> reShow((status as NativeAdStatus.Presented).loadedAdapter, container, configuration, adSpace, listener)
            is NativeAdStatus.Idle -> NativeAdState.Destroyed.error()
            is NativeAdStatus.Loading -> NativeAdState.Clicked.error()
            is NativeAdStatus.LoadFailed -> NativeAdState.Shown.error()
            is NativeAdStatus.Failed ->
                (status as NativeAdStatus.Failed).let { error ->
                    error.error.error()
                }
            is NativeAdStatus.Destroyed -> NativeAdState.Ready.error()
        }

    private suspend fun renderFirst(
        loadedContext: WaterfallLoadedContext,
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adInstanceId: String?,
        listener: Native.Listener?,
    ): Either<NativeAdState, NativeShowSuccess> {
        // 100600: the native layout could not be inflated
        val viewResult = createView(container, configuration.layout) ?: return NativeAdState.Failed(100600).error()
        return consumeAndRenderFirst(loadedContext, container, viewResult, configuration, adInstanceId, listener)
    }

    private suspend fun consumeAndRenderFirst(
        loadedContext: WaterfallLoadedContext,
        container: ViewGroup,
        viewResult: NativeView,
        configuration: NativeRenderConfiguration,
        adInstanceId: String?,
        listener: Native.Listener?,
    ): Either<NativeAdState, NativeShowSuccess> {
        // The as? cast yields null when the loaded object is not a NativeAdapter, which sends the
        // ad into the missing-adapter branch below.
        val adapter = loadedContext.waterfallLoaded.loadable as? NativeAdapter
        val loadedAdapter: Either<NativeAdState, LoadedNativeAdapter> =
            when {
                // Tags the notifier with the instance id before tracking the impression error,
                // then returns Expired; the Error branch below moves the status to Failed.
                adapter == null -> {
                    loadedContext.adNotifier.setAdInstanceId(adInstanceId)
                    loadedContext.adNotifier.trackImpressionError(AdRepositoryDefaults.adapterMissingError)
                    NativeAdState.Expired.error()
                }
                else -> {
                    LoadedNativeAdapter(loadedContext.waterfallLoaded.loadResult, loadedContext.adNotifier, adapter, loadedContext.adTypeLogger).success()
                }
            }

        return when (loadedAdapter) {
            is Either.Success -> {
                // renderLoadedAdapter moves the status to Presented or Failed itself.
                renderLoadedAdapter(loadedAdapter.value, container, viewResult, configuration, adInstanceId, listener, loadedContext)
            }
            is Either.Error -> {
                status = NativeAdStatus.Failed(loadedAdapter.error)
                loadedAdapter.error.error()
            }
        }
    }

    private suspend fun renderLoadedAdapter(
        loadedAdapter: LoadedNativeAdapter,
        container: ViewGroup,
        viewResult: NativeView,
        configuration: NativeRenderConfiguration,
        adInstanceId: String?,
        listener: Native.Listener?,
        loadedContext: WaterfallLoadedContext,
    ): Either<NativeAdState, NativeShowSuccess> {
        val options = configuration.options
        // The instance id is set on the notifier before rendering, so tracking fired during the
        // render carries it.
        loadedAdapter.adNotifier.setAdInstanceId(adInstanceId)
        val result = loadedAdapter.renderView(viewResult, adInstanceId, listener, options, container)

        return when (result) {
            is Either.Success -> {
                adTypeLogger.log(Level.DEBUG) { showSuccessMessage(viewResult, result) }
                // Presented keeps only the LoadedNativeAdapter; the waterfall context is no longer
                // kept.
                status = NativeAdStatus.Presented(loadedAdapter)
                // The true flag marks a first show; reShow passes false for the same load result.
                NativeShowSuccess(loadedContext.waterfallLoaded.loadResult, true).success()
            }
            is Either.Error -> {
                viewResult.logShowFailure()
                // The error stays in Failed, so later show calls return it again.
                status = NativeAdStatus.Failed(result.error)
                result.error.error()
            }
        }
    }

    /**
     * Re-renders the adapter already in Presented into a freshly inflated view. It does not set
     * the notifier's instance id again.
     */
    private suspend fun reShow(
        loadedAdapter: LoadedNativeAdapter,
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adInstanceId: String?,
        listener: Native.Listener?,
    ): Either<NativeAdState, NativeShowSuccess> {
        // 100600: the native layout could not be inflated
        val viewResult = createView(container, configuration.layout) ?: return NativeAdState.Failed(100600).error()
        val result = loadedAdapter.renderView(viewResult, adInstanceId, listener, configuration.options, container)

        return when (result) {
            is Either.Success -> {
                adTypeLogger.log(Level.DEBUG) { reShowSuccessMessage(viewResult, result) }
                NativeShowSuccess(loadedAdapter.loadResult, false).success()
            }
            is Either.Error -> {
                viewResult.logShowFailure()
                // The adapter is released here because the status becomes Failed next, and destroy
                // only releases adapters found in Presented.
                loadedAdapter.apply {
                    this.showListener = null
                    this.nativeAdapter.showListener = null
                    this.nativeAdapter.loadListener = null
                    this.nativeAdapter.destroy()
                }
                status = NativeAdStatus.Failed(result.error)
                result.error.error()
            }
        }
    }

    /**
     * Only a Presented adapter has its listeners cleared and is destroyed; in every other state
     * only the status changes. The status ends as Destroyed either way.
     */
    fun destroy() {
        adTypeLogger.log(Level.DEBUG) { "Destroy" }
        (status as? NativeAdStatus.Presented)?.loadedAdapter?.apply {
            this.showListener = null
            this.nativeAdapter.showListener = null
            this.nativeAdapter.loadListener = null
            this.nativeAdapter.destroy()
        }

        status = NativeAdStatus.Destroyed()
    }

    /**
     * Wires the listener chain: the adapter reports show events to this LoadedNativeAdapter, which
     * holds the caller's listener. The rendering work then runs on Dispatchers.Main.
     */
    private suspend fun LoadedNativeAdapter.renderView(
        viewResult: NativeView,
        adInstanceId: String?,
        listener: Native.Listener?,
        options: List<NativeOption>,
        container: ViewGroup,
    ): Either<NativeAdState, NativeAdapterView> {
        this.placementId = adInstanceId
        this.showListener = listener
        nativeAdapter.showListener = this
        return withContext(Dispatchers.Main) {
            RenderNativeAdLambda(this@renderView, viewResult, adInstanceId, options, container).render()
        }
    }

    private fun NativeView.logShowFailure() = adTypeLogger.log(Level.DEBUG) { showFailureMessage(this) }

    /**
     * Inflates the layout with no parent and attachToRoot false, so the view is not added to the
     * container here. Each mapped resource id is looked up and stored in the matching NativeView
     * field. A missing id or a view of the wrong type leaves that field null through as?; for
     * example, TITLE_LABEL mapped to an ImageView id leaves title null.
     */
    private fun createView(
        container: ViewGroup,
        layout: NativeLayout,
    ): NativeView? =
        with(container.context) {
            when (layout) {
                is NativeLayout.LayoutResource -> {
                    val view =
                        try {
                            // Any exception thrown during inflation, such as one caused by an
                            // unknown layout id, becomes a null view.
                            LayoutInflater.from(this).inflate(layout.layoutResId, null, false)
                        } catch (e: Exception) {
                            null
                        }
                    view?.let {
                        NativeView(view).apply {
                            layout.componentsResId.forEach {
                                val componentView = view.findViewById<View>(it.value)
                                when (it.key) {
                                    NativeComponent.TITLE_LABEL -> title = componentView as? TextView
                                    NativeComponent.BODY_LABEL -> body = componentView as? TextView
                                    NativeComponent.ADVERTISER_LABEL -> advertiser = componentView as? TextView
                                    NativeComponent.ICON_IMAGE_VIEW -> icon = componentView as? ImageView
                                    NativeComponent.OPTIONS_VIEW -> options = componentView as? ViewGroup
                                    NativeComponent.MEDIA_VIEW -> media = componentView as? ViewGroup
                                    NativeComponent.CALL_TO_ACTION_BUTTON -> callToAction = componentView as? Button
                                    NativeComponent.STAR_RATING_VIEW -> starRating = componentView as? ViewGroup
                                    NativeComponent.STORE_LABEL -> store = componentView as? TextView
                                    NativeComponent.PRICE_LABEL -> price = componentView as? TextView
                                    NativeComponent.AD_BADGE -> adBadge = componentView
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * The cast to NativeAdapterView matches the success type that renderView returns.
     */
    private fun showSuccessMessage(
        viewResult: NativeView,
        result: Either.Success<*>,
    ) = "Show success. { view_components: ${viewResult.components()}, adapter_components: ${(result.value as NativeAdapterView).availableComponents} }"

    private fun reShowSuccessMessage(
        viewResult: NativeView,
        result: Either.Success<*>,
    ) = "Re-show success. { view_components: ${viewResult.components()}, adapter_components: ${(result.value as NativeAdapterView).availableComponents} }"

    private fun showFailureMessage(viewResult: NativeView) = "Show failure. { view_components: ${viewResult.components()}}"
}
