/*
 * Fixes the category and the message prefix once per ad, so each call only supplies a level and
 * the text.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Logs for one ad object, tagged with its ad type and prefixed with its short id and placement.
 */
class AdTypeLogger(
    private val adType: AdType,
    private val id: String,
    private val placementId: String,
) {
    private val category = Category(adType.value.uppercase())

    fun log(level: Level, message: () -> String) {
        // message() runs inside the outer lambda, so the text is built only when XMediatorLogger
        // lets the level through.
        XMediatorLogger.log(level, category) { "($id) ($placementId) ${message()}" }
    }
}
