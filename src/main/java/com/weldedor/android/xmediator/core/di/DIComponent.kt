/*
 * Builds the public ad-format objects and the CMP and event-tracking services from their
 * dependencies. Each provide method returns a new instance on every call. The ad-format methods
 * create one event notifier and hand it both to the format object and to its wrapper factory, so
 * the wrappers and the format share a single notifier. Shared pieces such as the capping engine
 * and the purchase and ad-opportunity trackers come from DependencyContainer. The only cached
 * value here is the lazily created CoroutineDispatchers used for the CMP service.
 */
package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.domain.cmp.CmpProviderFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AppOpenFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object DIComponent {

    /**
     * Set only through startWith; none of the provide methods in this object read test or verbose.
     */
    internal var test: Boolean = false
    internal var verbose: Boolean = false

    /**
     * Created on the first provideCMPProviderService call with lazy's default synchronized mode,
     * and the same instance is reused on later calls.
     */
    private val lazyUtils = lazy { createUtils() }
    fun startWith(test: Boolean, verbose: Boolean) {
        DIComponent.test = test
        DIComponent.verbose = verbose
    }

    fun provideCMPProviderService(): CMPProviderService =
        CMPProviderService(
            cmpProviderFactory = CmpProviderFactory,
            coroutineDispatchers = lazyUtils.value,
        )

    /**
     * Each call gets its own scope on the io dispatcher; SupervisorJob keeps one failing child
     * from cancelling its siblings, and nothing here ever cancels the scope.
     */
    fun provideEventTracker(): EventTracker =
        EventTracker(
            scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().io),
            purchaseEventTracker = DependencyContainer.purchasesSegmentation,
            adOpportunityEventTracker = DependencyContainer.adOpportunityTracker,
        )

    /**
     * with makes the new notifier the receiver, so AppOpenAds and AppOpenFullscreenWrapperFactory
     * get the same notifier object.
     */
    fun provideAppOpenAds(): AppOpenAds =
        with(FullscreenEventNotifier<AppOpenAds.Listener>()) {
            AppOpenAds(
                this,
                FullscreenAds(
                    autoLoadingAdFactory = AutoLoadingAdFactory(AppOpenFullscreenWrapperFactory(this)),
                    cappingEngine = DependencyContainer.cappingEngine,
                ),
            )
        }

    /**
     * Same wiring as app-open ads, with an interstitial listener type and wrapper factory.
     */
    fun provideInterstitialAds(): InterstitialAds =
        with(FullscreenEventNotifier<InterstitialAds.Listener>()) {
            InterstitialAds(
                this,
                FullscreenAds(
                    autoLoadingAdFactory = AutoLoadingAdFactory(InterstitialFullscreenWrapperFactory(this)),
                    cappingEngine = DependencyContainer.cappingEngine,
                ),
            )
        }

    /**
     * Same wiring again for rewarded ads.
     */
    fun provideRewardedAds(): RewardedAds =
        with(FullscreenEventNotifier<RewardedAds.Listener>()) {
            RewardedAds(
                this,
                FullscreenAds(
                    autoLoadingAdFactory = AutoLoadingAdFactory(RewardedFullscreenWrapperFactory(this)),
                    cappingEngine = DependencyContainer.cappingEngine,
                ),
            )
        }

    /**
     * Banners share one notifier between BannerAds and its wrapper factory and take no capping
     * engine.
     */
    fun provideBannerAds(): BannerAds =
        with(BannerEventNotifier()) {
            BannerAds(
                eventNotifier = this,
                bannerWrapperFactory = BannerWrapperFactory(this),
            )
        }

    /**
     * Native ads follow the banner pattern, with one notifier for both NativeAds and
     * NativeWrapperFactory.
     */
    fun provideNativeAds(): NativeAds =
        with(NativeEventNotifier()) {
            NativeAds(
                eventNotifier = this,
                wrapperFactory = NativeWrapperFactory(this),
            )
        }

    private fun createUtils(): CoroutineDispatchers = CoroutineDispatchers()
}
