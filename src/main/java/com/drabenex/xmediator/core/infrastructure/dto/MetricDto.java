/*
 * Gson-mapped metric of a condition: a name, a matcher read from the matcher key into metricType,
 * and a time window. Each has a getter and may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class MetricDto {
    @SerializedName("name")
    private String name;
    @SerializedName("matcher")
    private MetricMatcherDto metricType;
    @SerializedName("window")
    private TimeWindowDto timeWindow;

    public final MetricMatcherDto getMetricType() {
        return this.metricType;
    }

    public final String getName() {
        return this.name;
    }

    public final TimeWindowDto getTimeWindow() {
        return this.timeWindow;
    }
}
