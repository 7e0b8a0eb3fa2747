package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.EventsSampling
import com.drabenex.xmediator.core.domain.tracking.TrackingEventType
import com.google.gson.annotations.SerializedName

class EventsSamplingDto(
    @SerializedName("ban") private val banner: List<String>? = null,
    @SerializedName("itt") private val interstitial: List<String>? = null,
    @SerializedName("rew") private val rewarded: List<String>? = null,
    @SerializedName("apo") private val appOpen: List<String>? = null,
    @SerializedName("nat") private val nativeAd: List<String>? = null,
) {

    // Keys that do not resolve to a known event type are dropped
    fun toDomain(): EventsSampling = EventsSampling(
        banner?.map(TrackingEventType.Companion::fromValue)?.mapNotNull { it },
        interstitial?.map(TrackingEventType.Companion::fromValue)?.mapNotNull { it },
        rewarded?.map(TrackingEventType.Companion::fromValue)?.mapNotNull { it },
        appOpen?.map(TrackingEventType.Companion::fromValue)?.mapNotNull { it },
        nativeAd?.map(TrackingEventType.Companion::fromValue)?.mapNotNull { it }
    )

    /**
     * Lists compare element by element in order, so ["a","b"] and ["b","a"] are unequal, while two
     * null lists count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventsSamplingDto) return false

        if (banner != other.banner) return false
        if (interstitial != other.interstitial) return false
        if (rewarded != other.rewarded) return false
        if (appOpen != other.appOpen) return false
        if (nativeAd != other.nativeAd) return false

        return true
    }

    /**
     * A null list adds 0, which keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = banner?.hashCode() ?: 0
        result = 31 * result + (interstitial?.hashCode() ?: 0)
        result = 31 * result + (rewarded?.hashCode() ?: 0)
        result = 31 * result + (appOpen?.hashCode() ?: 0)
        result = 31 * result + (nativeAd?.hashCode() ?: 0)
        return result
    }

    /**
     * The nativeAd list is printed under the label native.
     */
    override fun toString(): String = buildString {
        append("EventsSamplingDTO(")
        append("banner=")
        append(banner)
        append(", interstitial=")
        append(interstitial)
        append(", rewarded=")
        append(rewarded)
        append(", appOpen=")
        append(appOpen)
        append(", native=")
        append(nativeAd)
        append(')')
    }
}
