/*
 * Bundles the prebid pieces for one ad unit and placement. It keeps the ad unit id, the placement
 * key, the time provider and the prebid adapter. It also builds a primary and a secondary prebid
 * handler, which share the mediation provider, time provider, application, placement key and
 * activity provider.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid;

import android.app.Application;

import com.drabenex.xmediator.core.domain.consent.ConsentRepository3;
import com.drabenex.xmediator.core.domain.core.TimeProvider;
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperProvider;
import com.drabenex.xmediator.core.domain.prebid.PrebidAdapter;
import com.drabenex.xmediator.core.domain.prebid.PrebidConfig;
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository;
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider;

public final class PrebidSetup {
    public final String adUnitId;
    public final TimeProvider coreContext;
    public final PrimaryPrebidHandler primaryHandler;
    public final SecondaryPrebidHandler secondaryHandler;
    public final String placementKey;
    public final PrebidAdapter prebidAdapter;

    public PrebidSetup(String adUnitId, PrebidAdapter prebidAdapter, PrebidConfig prebidConfig, MediationNetworkWrapperProvider mediation, ConsentRepository3 consent, TimeProvider coreContext, Application application, String placementKey, ActivityProvider activityProvider) {
        InitRepository initRepository = InitRepository.instance;
        this.adUnitId = adUnitId;
        this.prebidAdapter = prebidAdapter;
        this.coreContext = coreContext;
        this.placementKey = placementKey;

        // Only the primary handler receives the ad unit id, the prebid adapter and the consent
        // repository.
        this.primaryHandler = new PrimaryPrebidHandler(
            adUnitId, mediation, prebidAdapter, consent, coreContext,
            application, placementKey, activityProvider);

        // The secondary handler takes the prebid config instead. That config is not kept as a
        // field, so it reaches later code only through this handler.
        this.secondaryHandler = new SecondaryPrebidHandler(
            mediation, coreContext, application, placementKey,
            prebidConfig, activityProvider);
    }
}
