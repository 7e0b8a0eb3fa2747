/*
 * Turns enriched viewer events into list rows and per-placement detail screens. toUI maps each
 * event to one row with chip style, label, ad type icon, and the mediation and network of its
 * first successful instance. toDetails flattens each placement into a header followed by its
 * events as history items. The history items are numbered in reverse so the last one gets the
 * bottom-rounded node, and each timed instance outcome becomes an instance row through the
 * in-memory mediation mapping. The companion's private lookups give list rows and headers the same
 * icon, chip and label for a type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingMemory
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingService
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI

internal class ViewerEventMapper(
    private val networkMappingService: MediationNetworkMappingService
) {
    fun toUI(
        events: List<EnrichedViewerEvent>,
    ): List<ViewerEventUI> = events.map { enrichedEvent ->
        val event = enrichedEvent.event
        val (chipStyle, chipBackground) = event.type.chipStyle()
        // Mediation and network both come from findFirstSuccess; when there is no load result or
        // that call yields null, both are null and both fields are hidden.
        val network = event.loadResult?.findFirstSuccess()?.mapping?.mediation
        val resolvedNetwork = event.loadResult?.findFirstSuccess()?.resolvedNetwork()

        ViewerEventUI(
            uuid = event.uuid,
            lifecycleId = event.lifecycleId,
            placementId = event.placementId,
            placementName = enrichedEvent.placementName,
            placementType = 1,
            timestamp = event.timestamp,
            adTypeIcon = event.adType.asIcon(),
            eventType = event.type.labelRes(),
            mediationName = network.orEmpty(),
            mediationNameVisibility = if (network != null) View.VISIBLE else View.GONE,
            adNetworkName = resolvedNetwork,
            adNetworkNameVisibility = if (resolvedNetwork != null) View.VISIBLE else View.GONE,
            chipStyle = chipStyle,
            backgroundStyle = chipBackground
        )
    }

    fun toDetails(
        list: List<EnrichedPlacementDetails>
    ) = EventDetailsUI(
        eventItems = list.flatMap { details ->
            val placementDetails = details.placementDetails
            // positionInverted counts down from the event count, so with 3 events indexes 0, 1, 2
            // give 3, 2, 1. Only index 2 gets 1, which brings the rounded bottom background, the
            // visible vertical line and isNotLastElement false. Only index 0 is marked as first.
            placementDetails.events.mapIndexed { index, event ->
                val positionInverted = placementDetails.events.size - index
                // Instances are empty when the event has no load result, and only TimedOutcome
                // entries become instance rows.
                EventDetailHistoryUI(
                    positionInverted = positionInverted,
                    event = event.type.name,
                    instances = event.loadResult?.instances.orEmpty()
                        .filterIsInstance<InstanceOutcome.TimedOutcome>()
                        .map { instanceResult ->
                            val mapping = MediationNetworkMappingMemory.mappings[instanceResult.information.mediationKey.value]
                                ?: InstanceInitializationInfo(
                                    instanceResult.information.mediationKey.value,
                                    emptyMap()
                                )

                            // The mapping is looked up in MediationNetworkMappingMemory by the
                            // mediation key. When it is absent, a fallback built from the key and
                            // an empty map is used, so X3M failures then keep their raw instance
                            // name.
                            ViewerEventInstanceUI.from(instanceResult, mapping)
                        },
                    isFirstElementVisibility = if (index == 0) View.VISIBLE else View.GONE,
                    nodeStyle = if (positionInverted == 1) {
                        R.drawable.com_weldedor_drawable_background_event_rounded_white_bottom
                    } else {
                        R.drawable.com_weldedor_drawable_background_event_white
                    },
                    verticalLineVisibility = if (positionInverted == 1) View.VISIBLE else View.GONE,
                    isNotLastElement = positionInverted != 1,
                )
            }.toMutableList<EventDetailUI>().apply {
                // Inserting at index 0 makes each placement's section start with a header built
                // from its mostRecentEvent. flatMap then joins the sections in input order.
                add(
                    0,
                    EventDetailHeaderUI(
                        uuid = placementDetails.uuid,
                        lifecycleId = placementDetails.lifecycleId,
                        iconResId = placementDetails.mostRecentEvent.adType.asIcon(),
                        placementId = placementDetails.placementId,
                        placementName = details.placementName,
                        timestamp = placementDetails.mostRecentEvent.timestamp,
                        chipText = placementDetails.mostRecentEvent.type.labelRes(),
                        chipTextStyle = placementDetails.mostRecentEvent.type.chipStyle().first,
                        chipBackground = placementDetails.mostRecentEvent.type.chipStyle().second,
                        mediationName = placementDetails.mediationName,
                        mediationNameVisibility = if (placementDetails.mediationName != null) View.VISIBLE else View.GONE,
                        adNetworkName = placementDetails.adNetworkName,
                        adNetworkNameVisibility = if (placementDetails.adNetworkName != null) View.VISIBLE else View.GONE
                    )
                )
            }
        }
    )

    companion object {
        private fun AdType.asIcon() = when (this) {
            AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
            AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
            AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
            AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
            AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat
        }

        // Returns a text style and background drawable pair in green, yellow, gray or red groups.
        // Without an else, each new Type must be placed in a group.
        private fun ViewerEvent.Type.chipStyle() = when (this) {
            ViewerEvent.Type.EarnedReward,
            ViewerEvent.Type.Impression,
            ViewerEvent.Type.Clicked,
            ViewerEvent.Type.Created,
            ViewerEvent.Type.MatchedRequest,
            ViewerEvent.Type.AdReceivedFromBuffer -> {
                R.style.DebuggingSuiteTheme_Text_Chip_Green to R.drawable.com_weldedor_drawable_chip_background_green
            }
            ViewerEvent.Type.Loading,
            ViewerEvent.Type.StartedBuffering -> {
                R.style.DebuggingSuiteTheme_Text_Chip_Yellow to R.drawable.com_weldedor_drawable_chip_background_yellow
            }

            ViewerEvent.Type.Destroyed,
            ViewerEvent.Type.Closed -> {
                R.style.DebuggingSuiteTheme_Text_Chip_Gray to R.drawable.com_weldedor_drawable_chip_background_gray
            }

            ViewerEvent.Type.ImpressionError,
            ViewerEvent.Type.FailedRequest,
            ViewerEvent.Type.UnmatchedRequest -> {
                R.style.DebuggingSuiteTheme_Text_Chip_Red to R.drawable.com_weldedor_drawable_chip_background_red
            }
        }

        // AdReceivedFromBuffer reuses the matched request label and StartedBuffering reuses the
        // loading label, so the chip text alone does not tell them apart.
        private fun ViewerEvent.Type.labelRes() = when (this) {
            ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
            ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
            ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
            ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
            ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
            ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
            ViewerEvent.Type.AdReceivedFromBuffer -> R.string.com_weldedor_string_event_type_matched_request
            ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_type_loading
            ViewerEvent.Type.StartedBuffering -> R.string.com_weldedor_string_event_type_loading
            ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
            ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
            ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
            ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
        }
    }
}
