/*
 * Runs each mediation network's adapters end to end under Robolectric. Each network is
 * instantiated by class name through ReflectionAdapterFactory and initialized on the main
 * dispatcher. It is then asked for interstitial, rewarded and banner adapters, which are loaded
 * and shown while the main looper is idled by hand. AdEvents records every listener callback in
 * order, and each test compares that sequence with what the network should report. The last tests
 * feed failures and config maps straight into adapters and param parsers to check how they map to
 * AdapterLoadError and AdapterShowError.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.infrastructure.providers.ReflectionAdapterFactory
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.LevelPlayInitParams
import com.drabenex.xmediator.mediation.unity.UnityBannerAdapter
import com.drabenex.xmediator.mediation.unity.UnityLoadParams
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What a network adapter reports to the core's listeners, in order. */
private class AdEvents : LoadableListener, AdapterShowListener, RewardListener {
    /**
     * Holds plain tags for ordinary callbacks and the error objects themselves for failures, so
     * one assertEquals can compare both.
     */
    val seen = mutableListOf<Any>()
    override fun onLoaded(info: AdapterLoadInfo) { seen += "loaded" }
    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) { seen += adapterLoadError }
    override fun onShowed() { seen += "showed" }
    override fun onFailedToShow(adapterShowError: AdapterShowError) { seen += adapterShowError }
    override fun onClicked() { seen += "clicked" }
    override fun onDismissed() { seen += "dismissed" }
    /**
     * Both impression overloads record the same tag, so expected sequences don't depend on which
     * overload an adapter calls.
     */
    override fun onNetworkImpression() { seen += "impression" }
    override fun onNetworkImpression(info: AdapterImpressionInfo) { seen += "impression" }
    override fun onEarnReward() { seen += "reward" }
}

/**
 * Robolectric's main looper runs queued tasks only when told to. This runs everything queued now,
 * so callbacks posted there reach the listeners before the next assertion.
 */
private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs a suspending adapter call on the main dispatcher (as the core's initializer does) until the stand-in SDK answers. */
private fun <T> onMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    // The coroutine's steps are queued on the main looper, so they run only when it is idled. The
    // continuation stores the outcome, either a value or an exception.
    block.startCoroutine(Continuation(Dispatchers.Main) { result = it })
    // Up to 3000 rounds of idling and a 10 ms sleep give other threads about 30 seconds to post
    // back. Once result is set, the remaining rounds do nothing.
    repeat(3000) { if (result == null) { idleMain(); Thread.sleep(10) } }
    // If nothing arrived in time, result is still null and the !! fails the test; a coroutine that
    // failed rethrows its exception here.
    return result!!.getOrThrow()
}

/**
 * Unwraps a success or fails with the Either's text. A success holding null also fails, because
 * the elvis sees null.
 */
private fun <V> Either<AdapterLoadError, V>.ok(): V = (this as? Either.Success)?.value ?: throw AssertionError("$this")

@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    // setup() takes the activity through create, start and resume, so adapters receive an activity
    // that is on screen.
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val app = activity.application
    // The activity field keeps a strong reference, so this weak reference stays valid for the
    // whole test.
    private val activityRef = WeakReference(activity)

    /** The waterfall names the adapter by class name; the core instantiates it by reflection and initializes it. */
    private fun network(className: String, initParams: Map<String, Any>): MediationNetwork {
        // Fails if the factory returns an error or the instance is not a MediationNetwork.
        val network = ReflectionAdapterFactory().loadAdapter(className).ok() as MediationNetwork
        // Initialization must end in Success(Unit); any other result fails here, before any
        // adapter is created.
        assertEquals(Either.Success(Unit), onMain { network.initialize(initParams, app, activityRef) })
        return network
    }

    /** Loads the adapter, shows it once loaded, and returns what its listeners heard. */
    private fun shown(adapter: InterstitialAdapter, rewarded: Boolean = false): List<Any> {
        val events = AdEvents()
        // Listeners are set before load so that no load callback is missed.
        adapter.loadListener = events
        adapter.showListener = events
        // Only rewarded adapters take a reward listener; passing rewarded = true for any other
        // adapter fails with a ClassCastException.
        if (rewarded) (adapter as RewardedAdapter).rewardListener = events
        adapter.load()
        // Runs the load callbacks posted to the main looper before readiness is checked.
        idleMain()
        // The message includes the events heard so far, so a failed load shows its error in the
        // test output.
        assertEquals("ready after ${events.seen}", true, adapter.isReady())
        adapter.show(activity)
        // Callbacks from showing arrive during this idle, and their order in the returned list is
        // what each test compares.
        idleMain()
        return events.seen
    }

    /** Shows the adapter before any load and returns what its show listener heard. */
    private fun shownBeforeLoad(adapter: InterstitialAdapter): List<Any> {
        val events = AdEvents()
        // No load listener is set, since only the show failure is expected.
        adapter.showListener = events
        adapter.show(activity)
        idleMain()
        return events.seen
    }

    private fun loaded(banner: BannerAdapter): List<Any> {
        val events = AdEvents()
        banner.loadListener = events
        banner.showListener = events
        banner.load()
        idleMain()
        // Beyond the load callback, the banner must also expose a view.
        assertNotNull(banner.view)
        return events.seen
    }

    // Full sequence for a network that reports its own impression between showing and dismissal.
    private val interstitialEvents = listOf("loaded", "showed", "impression", "dismissed")
    // The same sequence with the reward arriving before dismissal.
    private val rewardedEvents = listOf("loaded", "showed", "impression", "reward", "dismissed")

    @Test
    fun googleAdManager() {
        val network = network("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdManagerMediationNetwork", emptyMap())
        val params = mapOf("adunit_id" to "/1/unit")
        // Adapter creation is a suspending call, so it runs inside onMain before ok() unwraps it.
        assertEquals(interstitialEvents, shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(rewardedEvents, shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true))
        // This banner reports loaded and impression, with no showed callback.
        assertEquals(listOf("loaded", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun aps() {
        val network = network("com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork", mapOf("app_id" to "app"))
        // The won bid reaches the waterfall instance in its params, as the APS bidder leaves it.
        var bid: DTBAdResponse? = null
        // Makes a real bid request with the custom-mediation network info. The callback keeps the
        // response, and a failure leaves bid null.
        DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION)).loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) = Unit
            override fun onSuccess(dtbAdResponse: DTBAdResponse) { bid = dtbAdResponse }
        })
        // The bid callback is posted to the main looper, so it runs only during this idle.
        idleMain()
        // bid!! fails the test if no response came back.
        val params = mapOf("dtb_ad_response" to bid!!, "key_slot_id" to "slot")
        assertEquals(interstitialEvents, shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(rewardedEvents, shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true))
        assertEquals(listOf("loaded", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun appLovin() {
        // The real SDK starts (it disables itself when a class it needs at init is missing); its loads need the internet.
        network("com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork", mapOf("sdk_key" to "key"))
        // Only initialization is checked here, through the SDK's own flag.
        assertEquals(true, AppLovinSdk.getInstance(app).isInitialized)
    }

    @Test
    fun chartboost() {
        val initParams = mapOf("app_id" to "app", "app_signature" to "signature")
        val network = network("com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork", initParams)
        // Asking again with the same params reports the network as already initialized.
        assertEquals(Either.Success(true), onMain { network.isInitialized(initParams, app) })
        val params = mapOf("location" to "Default")
        // Shown while nothing is cached, the show listener hears a failure instead of nothing.
        assertEquals(listOf(AdapterShowError.ShowFailed::class), shownBeforeLoad(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()).map { it::class })
        // A fresh adapter is created for the real load, separate from the one shown before
        // loading.
        assertEquals(interstitialEvents, shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(rewardedEvents, shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true))
        // Unlike the first test's network, this banner also reports showed.
        assertEquals(listOf("loaded", "showed", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun inMobi() {
        // Same checks as the test above, with this network's account and placement keys.
        val network = network("com.drabenex.xmediator.mediation.inmobi.XMediatorInMobiMediationNetwork", mapOf("account_id" to "account"))
        val params = mapOf("placement_id" to "1234")
        assertEquals(listOf(AdapterShowError.ShowFailed::class), shownBeforeLoad(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()).map { it::class })
        assertEquals(interstitialEvents, shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(rewardedEvents, shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true))
        assertEquals(listOf("loaded", "showed", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    /**
     * IronSource has no ad adapters: its network only starts the real SDK, which refuses this app key (it takes 5 to
     * 10 characters) before reaching its servers. Own sandbox: LevelPlay, started in another test, would own the SDK.
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.ironsource"])
    fun ironSource() {
        // Only initialize is called, so the result is used without the MediationNetwork cast.
        val network = ReflectionAdapterFactory().loadAdapter("com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork").ok()
        // The rejected key makes initialization end in the Initialization error instead of waiting
        // out the timeout.
        assertEquals(Either.Error(AdapterLoadError.Initialization), onMain { network.initialize(mapOf("app_key" to "key"), app, activityRef) })
    }

    @Test
    fun mintegral() {
        val network = network(
            "com.drabenex.xmediator.mediation.mintegral.XMediatorMintegralMediationNetwork",
            mapOf("app_id" to "1", "app_key" to "key"),
        )
        // The same app id as at init reports success. A different app id reports ReInitialization
        // instead of starting the SDK again.
        assertEquals(Either.Success(true), onMain { network.isInitialized(mapOf("app_id" to "1", "app_key" to "key"), app) })
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), onMain { network.isInitialized(mapOf("app_id" to "2", "app_key" to "key"), app) })
        val params = mapOf("placement_id" to "p", "unit_id" to "u")
        // This network reports no impression callback for fullscreen ads.
        assertEquals(listOf("loaded", "showed", "dismissed"), shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(
            listOf("loaded", "showed", "reward", "dismissed"),
            shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true),
        )
        // Its banner, unlike its fullscreen ads, does report an impression.
        assertEquals(listOf("loaded", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun moloco() {
        val network = network("com.drabenex.xmediator.mediation.moloco.XMediatorMolocoMediationNetwork", mapOf("app_key" to "key"))
        val params = mapOf("ad_unit_id" to "unit")
        assertEquals(interstitialEvents, shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(rewardedEvents, shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true))
        assertEquals(listOf("loaded", "showed", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun unity() {
        val network = network("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", mapOf("game_id" to "game"))
        // Started once per process: the same game counts as started, another one can't start it again.
        assertEquals(Either.Success(true), onMain { network.isInitialized(mapOf("game_id" to "game"), app) })
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), onMain { network.isInitialized(mapOf("game_id" to "other"), app) })
        val params = mapOf("placement_id" to "video")
        // No impression callback for fullscreen ads here either.
        assertEquals(listOf("loaded", "showed", "dismissed"), shown(onMain { network.createInterstitialAdapter(params, app, activityRef) }.ok()))
        assertEquals(
            listOf("loaded", "showed", "reward", "dismissed"),
            shown(onMain { network.createRewardedAdapter(params, app, activityRef) }.ok(), rewarded = true),
        )
        // This banner reports only loaded.
        assertEquals(listOf("loaded"), loaded(onMain { network.createBannerAdapter(Banner.Size.Phone, params, app, activityRef) }.ok()))
    }

    @Test
    fun vungle() {
        val network = network("com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork", mapOf("app_id" to "app"))
        val params = mapOf("placement_id" to "placement")
        // Only the medium-rectangle banner size is covered for this network.
        assertEquals(listOf("loaded", "impression"), loaded(onMain { network.createBannerAdapter(Banner.Size.Mrec, params, app, activityRef) }.ok()))
    }

    @Test
    fun networkErrorsMapToAdapterLoadAndShowErrors() {
        val google = network("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdManagerMediationNetwork", emptyMap())
        // Cast to the concrete class to reach its load callback directly, without a real request.
        val itt = onMain { google.createInterstitialAdapter(mapOf("adunit_id" to "/1/unit"), app, activityRef) }.ok() as AdManagerInterstitialAdapter
        val events = AdEvents().also { itt.loadListener = it; itt.showListener = it }
        // A load failure with code 3 and message No fill is mapped to RequestFailed, keeping both.
        itt.AdManagerInterstitialLoadCallback().onAdFailedToLoad(LoadAdError(3, "No fill", "com.google.android.gms.ads", null, null))
        // Showing after the failed load, with no ad held, reports ShowFailed with code 0.
        itt.show(activity)
        // No idle is needed: both events are recorded synchronously, the load failure first.
        assertEquals(listOf(AdapterLoadError.RequestFailed(3, errorDescription = "No fill"), AdapterShowError.ShowFailed(0, "Ad was null but not blocked")), events.seen)

        val unity = network("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", mapOf("game_id" to "game"))
        // This placement was never loaded, so show has nothing to display.
        val unityItt = onMain { unity.createInterstitialAdapter(mapOf("placement_id" to "never-loaded"), app, activityRef) }.ok()
        val unityEvents = AdEvents().also { unityItt.showListener = it }
        unityItt.show(activity)
        idleMain()
        // Built directly with an empty activity reference, so load has no activity to use.
        val unityBanner = UnityBannerAdapter(Banner.Size.Phone, UnityLoadParams("banner"), WeakReference(null))
        unityBanner.loadListener = unityEvents
        unityBanner.load()
        // Both errors land in one list: the show error, delivered during the idle, then the load
        // error from the banner.
        assertEquals(listOf(AdapterShowError.ShowFailed(0, "NOT_READY"), AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")), unityEvents.seen)

        // Networks that don't serve child-directed traffic refuse it with the same COPPA error.
        val coppa = AdapterLoadError.RequestFailed(100200, "coppa_not_supported", "Is child directed set to true but not supported by the network")
        // One map carries the child-directed flag plus the keys each network needs, so the refusal
        // comes from the flag alone.
        val childDirected = mapOf<String, Any>("com_weldedor_xmediator_is_child_directed" to true, "sdk_key" to "key", "app_id" to "app")
        // Loaded but never initialized: the checks below run in adapter creation itself.
        val aps = ReflectionAdapterFactory().loadAdapter("com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork").ok() as MediationNetwork
        // Child-directed params make adapter creation return the COPPA error.
        assertEquals(Either.Error(coppa), onMain { aps.createInterstitialAdapter(childDirected, app, activityRef) })
        // Empty params make adapter creation return InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), onMain { aps.createRewardedAdapter(emptyMap(), app, activityRef) })
        val appLovin = ReflectionAdapterFactory().loadAdapter("com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork").ok()
        // This network refuses the same flag as early as initialize.
        assertEquals(Either.Error(coppa), onMain { appLovin.initialize(childDirected, app, activityRef) })
    }

    @Test
    fun initParamsWithoutTheirKeyAreRejected() {
        val unity = ReflectionAdapterFactory().loadAdapter("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork").ok()
        // Init params without the game id are rejected as InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), onMain { unity.initialize(mapOf("test" to "true"), app, activityRef) })
        // "adapter_<network>_<name>_disabled" keys name the mediated adapters to disable, only when disabling is allowed.
        val levelPlay = mapOf("app_key" to "key", "adapter_levelplay_unityads_disabled" to true)
        // Without the permission key, the disabled entry is ignored and adaptersDisabled is null.
        assertNull(LevelPlayInitParams.createFrom(levelPlay).ok().adaptersDisabled)
        // With the permission key set to true, the set holds the one name taken from the disabled
        // key.
        assertEquals(
            setOf("unityads"),
            LevelPlayInitParams.createFrom(levelPlay + ("adapter_levelplay_can_disable_adapters" to true)).ok().adaptersDisabled,
        )
        // init_ad_units is one comma-separated string, and both the permission key and a disabled
        // key are present with empty-string values.
        val appLovin = AppLovinInitParams.ConfigParser.parse(
            mapOf("sdk_key" to "key", "init_ad_units" to "a, b,a", "adapter_max_adapters_can_be_disabled" to "", "adapter_max_vungle_disabled" to ""),
            "XMediator", null, LogTags.appLovin,
        ).ok()
        // Entries are trimmed and duplicates collapse, so "a, b,a" gives {a, b}.
        assertEquals(setOf("a", "b"), appLovin.initializationAdUnits)
        // Even with an empty-string value, the permission key lets the disabled key's name into
        // the set.
        assertEquals(true, "vungle" in appLovin.adaptersDisabled.orEmpty())
    }
}
