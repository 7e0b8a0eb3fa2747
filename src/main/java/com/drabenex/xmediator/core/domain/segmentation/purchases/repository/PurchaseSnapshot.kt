/*
 * Bundles a purchase with the session id, sandbox and debug flags, app, device, user, consent and
 * global stats data, plus optional A/B test segments, into one value that the purchase repository
 * passes on to build its request.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.Consent2
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.AbTest
import com.drabenex.xmediator.core.domain.segmentation.purchases.Purchase
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport

/**
 * All properties are read-only; segments is nullable, so consumers must handle both null and an
 * empty list.
 */
internal class PurchaseSnapshot(
    val purchase: Purchase,
    val sessionId: String,
    val isSandbox: Boolean,
    val isDebug: Boolean,
    val appDetails: AppDetails,
    val device: Device,
    val userProperties: UserProperties,
    val consent: Consent2,
    val globalStatsReport: GlobalStatsReport,
    val segments: List<AbTest>?
)
