/*
 * Pairs an optional cache report setting with a map from each ad type key to its CacheLimit for
 * instance caching.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig

internal data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<AdTypeKey, CacheLimit>
)
