/*
 * Factory contract that builds a banner waterfall loader from a repository id, placement name,
 * result notifier, banner size and ad type key.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey;
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier;

public interface WaterfallBannerFactory {
    WaterfallLoader create(String repositoryId, String placementName, LoadResultNotifier notifier, Banner.Size size, AdTypeKey adType);
}
