package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.time.Duration.Companion.milliseconds

object WaterfallResponseMapper {
    fun mapWaterfallResponse(
        waterfallResponseDto: WaterfallResponse,
        adLifecycle: AdLifecycle,
    ): Waterfall {
        return Waterfall(
            waterfallId = waterfallResponseDto.waterfallId,
            adLifecycle = adLifecycle,
            entries = waterfallResponseDto.entries.map { it.instance },
            confidentThreshold = waterfallResponseDto.responseLimit?.threshold?.toInt() ?: -1,
            confidentTimeoutMillis = waterfallResponseDto.responseLimit?.timeout ?: Long.MAX_VALUE,
            bannerAutoRefresh = toBannerAutoRefresh(waterfallResponseDto),
            notifications = waterfallResponseDto.notifyParams,
            nextPhase = waterfallResponseDto.nextPhase?.phase,
            serverBidsInstanceCaching = waterfallResponseDto.serverBidsInstanceCaching ?: false,
            cacheInfo = waterfallResponseDto.cacheInfo.let(::WaterfallInfo),
            resolutionExtraTime = waterfallResponseDto.resolutionExtraTime?.milliseconds,
        )
    }

    /**
     * A zero time or interval counts as absent. The interval then falls back to 1. With the toggle
     * on, an absent time disables refresh; with it off, refresh stays on with a 30000 default
     * time.
     */
    private fun toBannerAutoRefresh(waterfallResponseDto: WaterfallResponse): AutoRefresh {
        val autoRefreshTime = waterfallResponseDto.autoRefreshTime?.takeIf { it != 0L }
        val autoRefreshInterval =
            waterfallResponseDto.autoRefreshInterval
                ?.takeIf { it != 0L }
                ?: 1L

        return if (XMediatorToggles.isAllowBannerDisableAutorefresh()) {
            autoRefreshTime?.let { AutoRefresh.Enabled(autoRefreshTime, autoRefreshInterval) } ?: AutoRefresh.Disabled
        } else {
            AutoRefresh.Enabled(autoRefreshTime ?: 30000L, autoRefreshInterval)
        }
    }
}
