package com.drabenex.xmediator.core.domain.waterfall.actions

/** Identifies a cached instance by its adapter id and the lifecycle it was loaded in. */
internal data class CacheKey(val id: String, val lifecycleId: String)
