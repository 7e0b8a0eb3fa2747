/*
 * Immutable session statistics under short keys: time since the first ad, optional time since the
 * last ad, an optional session count and a floor CPM map.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionStatsDto {

    @SerializedName("tsfa")
    private final long timeSinceFirstAd;
    @SerializedName("tsla")
    private final Long timeSinceLastAd;
    @SerializedName("sc")
    private final Integer sessionCount;
    @SerializedName("fcpm")
    private final Map<String, Float> floorCpmMap;

    /**
     * The map arrives as a LinkedHashMap, so its insertion order carries into serialization.
     */
    public SessionStatsDto(long timeSinceFirstAd, Long timeSinceLastAd, Integer sessionCount, LinkedHashMap floorCpmMap) {
        this.timeSinceFirstAd = timeSinceFirstAd;
        this.timeSinceLastAd = timeSinceLastAd;
        this.sessionCount = sessionCount;
        this.floorCpmMap = floorCpmMap;
    }
}
