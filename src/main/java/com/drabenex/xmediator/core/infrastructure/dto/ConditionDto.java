/*
 * Gson-mapped rule condition holding a metric, a type, a numeric threshold and an operator string,
 * with getters for all but the type. The threshold is a primitive double, so a missing key reads
 * as 0.0.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ConditionDto {
    @SerializedName("metric")
    private MetricDto metric;
    @SerializedName("type")
    private String type;
    @SerializedName("threshold")
    private double threshold;
    @SerializedName("operator")
    private String operator;

    public final MetricDto getMetric() {
        return this.metric;
    }

    public final String getOperator() {
        return this.operator;
    }

    public final double getThreshold() {
        return this.threshold;
    }
}
