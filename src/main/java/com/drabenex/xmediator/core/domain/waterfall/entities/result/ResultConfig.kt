package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh

// Display settings resolved for a load result.
data class ResultConfig(val autoRefresh: AutoRefresh, val impressionTimeout: Long)
