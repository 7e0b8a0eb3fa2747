/*
 * Glue for the prebid step. The PrebidSetup extension runs both bidding rounds at once and
 * combines them into BidResults. startNetwork resolves a partner's network wrapper by class name
 * and initializes it for both handlers. logBid writes each partner's outcome to the waterfall log.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** The prebid action of one load (DependencyContainer.createPrebidAction) is the PrebidSetup. */
typealias RequestPrebids = PrebidSetup

/** Runs the server and the client bidding rounds side by side; both go with the waterfall request. */
internal suspend fun PrebidSetup.execute(): BidResults = coroutineScope {
    // Both rounds start before either is awaited, so the total time is that of the slower round,
    // not the sum of the two. If one round throws, coroutineScope cancels the other.
    val serverResults = async { secondaryHandler.execute() }
    val clientResults = async { primaryHandler.execute() }
    // The server results come first and the client results second, matching the BidResults
    // constructor.
    BidResults(serverResults.await(), clientResults.await())
}

/** Finds a bidding partner's network by class name and starts it (a network already started is not started again). */
internal suspend fun startNetwork(
    mediation: MediationNetworkWrapperProvider,
    partner: AdapterConfig,
    application: Application,
    activityProvider: ActivityProvider,
): Either<AdapterLoadError, InitializableNetwork> = mediation.provide(partner.classname).flatMap { wrapper ->
    wrapper.initializeAdapter(
        InitializationRequest(partner.classname, partner.name, partner.parameters),
        application,
        WeakReference<Activity>(activityProvider.provide()),
    ).map { wrapper.network }
}

/**
 * adUnitId is nullable because the server round has none; a null becomes an empty string in the
 * message.
 */
internal fun logBid(placementKey: String, adUnitId: String?, partner: String, result: Either<*, *>) {
    // The result is printed through its toString, so both Left and Right appear.
    XMediatorLogger.debug(Category.waterfall) { "($placementKey) ${adUnitId.orEmpty()} prebid $partner: $result" }
}
