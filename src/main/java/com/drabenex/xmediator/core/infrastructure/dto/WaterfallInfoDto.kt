package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Waterfall details echoed back to the backend; cacheInfo is left out when null. */
internal class WaterfallInfoDto(@SerializedName("cache_info") private val cacheInfo: String?)
