/*
 * Gson-mapped time window of a metric: a timespan string and a boxed value, both null when absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class TimeWindowDto {
    @SerializedName("timespan")
    private String timespan;
    @SerializedName("value")
    private Long value;

    public final String getTimespan() {
        return this.timespan;
    }

    public final Long getValue() {
        return this.value;
    }
}
