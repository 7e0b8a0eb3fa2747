/*
 * Describes one analytics event for JSON output: ids, elapsed milliseconds, session, user, device
 * and consent data, plus lifetime stats and a notification block that are both allowed to be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.google.gson.annotations.SerializedName

internal class EventDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("elapsed_ms") private val elapsedMs: Long,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("lts") private val lts: SessionStatsDto?,
    @SerializedName("sns") private val sns: NotificationDto?,
)
