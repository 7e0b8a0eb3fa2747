/*
 * Maps each tracked event kind to its wire string and back.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Kinds of tracked ad events; value is the key used by the server configuration and the batch payload. */
enum class TrackingEventType(val value: String) {
    MatchedRequest("matched_request"),
    UnmatchedRequest("unmatched_request"),
    Impression("impression"),
    ImpressionError("impression_error"),
    EarnedReward("earned_reward"),
    Clicked("click"),
    Close("close"),
    AdOpportunity("ad_opportunity");

    companion object {
        /**
         * Both lookups scan the entries in order and return null on no match. For example,
         * fromValue("click") gives Clicked, while fromName("click") gives null because the name is
         * Clicked.
         */
        fun fromValue(value: String): TrackingEventType? = entries.firstOrNull { it.value == value }

        fun fromName(name: String): TrackingEventType? = entries.firstOrNull { it.name == name }
    }
}
