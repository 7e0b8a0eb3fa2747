package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime

/** Display settings resolved for a load result: whether the network refreshes the banner itself, and the SDK's own refresh timers. */
data class ResultConfig(val autoRefresh: AutoRefresh, val autoRefreshTime: AutoRefreshTime, val impressionTimeout: Long)
