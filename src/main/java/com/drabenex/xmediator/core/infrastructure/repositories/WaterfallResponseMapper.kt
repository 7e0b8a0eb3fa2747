/*
 * Converts a WaterfallResponse DTO into the domain Waterfall and attaches the ad lifecycle that
 * produced the request. Absent optional fields are filled with fixed defaults. Banner auto-refresh
 * is resolved by a helper whose result depends on a feature toggle.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.time.Duration.Companion.milliseconds

internal object WaterfallResponseMapper {
    fun mapWaterfallResponse(
        waterfallResponseDto: WaterfallResponse,
        adLifecycle: AdLifecycle,
    ): Waterfall {
        return Waterfall(
            waterfallId = waterfallResponseDto.waterfallId,
            adLifecycle = adLifecycle,
            instances = waterfallResponseDto.entries.map { it.instance },
            confidenceThreshold = waterfallResponseDto.responseLimit?.threshold?.toInt() ?: -1,
            confidenceTimeout = waterfallResponseDto.responseLimit?.timeout ?: Long.MAX_VALUE,
            autoRefresh = toBannerAutoRefresh(waterfallResponseDto),
            notifyParams = waterfallResponseDto.notifyParams,
            nextPhase = waterfallResponseDto.nextPhase?.phase?.let(::Phase),
            serverBidsInstanceCaching = waterfallResponseDto.serverBidsInstanceCaching ?: false,
            waterfallInfo = waterfallResponseDto.cacheInfo.let(::WaterfallInfo),
            resolutionExtraTime = waterfallResponseDto.resolutionExtraTime?.milliseconds,
        )
    }

    private fun toBannerAutoRefresh(waterfallResponseDto: WaterfallResponse): AutoRefreshTime {
        // A zero refresh time counts as absent.
        val autoRefreshTime = waterfallResponseDto.autoRefreshTime?.takeIf { it != 0L }
        // A missing or zero interval becomes 1.
        val autoRefreshInterval =
            waterfallResponseDto.autoRefreshInterval
                ?.takeIf { it != 0L }
                ?: 1L

        // With the toggle on, an absent or zero refresh time turns auto-refresh off entirely. For
        // example, time 0 with a null interval gives None.
        return if (XMediatorToggles.isAllowBannerDisableAutorefresh) {
            autoRefreshTime?.let { AutoRefreshTime.Enabled(autoRefreshTime, autoRefreshInterval) } ?: AutoRefreshTime.None
        } else {
            // With the toggle off, auto-refresh is always enabled and defaults to 30000. The same
            // time 0 with a null interval gives Enabled(30000, 1).
            AutoRefreshTime.Enabled(autoRefreshTime ?: 30000L, autoRefreshInterval)
        }
    }
}
