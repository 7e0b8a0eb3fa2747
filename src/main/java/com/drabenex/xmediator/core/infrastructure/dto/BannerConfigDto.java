/*
 * Turns Gson-parsed banner viewability settings into a ViewabilityConfiguration. Each missing
 * optional field is filled from the defaults or from the minimum view time. minViewTime is a
 * primitive, so an absent min_view_time key leaves it at 0.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration;
import com.drabenex.xmediator.core.domain.banner.ViewabilityThreshold;
import com.google.gson.annotations.SerializedName;

public final class BannerConfigDto {
    @SerializedName("interval")
    private Long interval;
    @SerializedName("min_view_points")
    private Long minViewPoints;
    @SerializedName("min_view_perc")
    private Float minViewPercentage;
    @SerializedName("min_view_time")
    private long minViewTime;
    @SerializedName("use_network_callback")
    private Boolean useNetworkCallback;
    @SerializedName("view_error_threshold")
    private Long viewErrorThreshold;
    @SerializedName("close_error_threshold")
    private Long closeErrorThreshold;

    public final ViewabilityConfiguration toDomain() {
        ViewabilityThreshold threshold;
        boolean useNetworkCallback;
        long viewErrorThreshold;
        long closeErrorThreshold;
        long minViewTimeMillis = this.minViewTime;
        // A missing interval falls back to the default configuration's interval.
        long intervalMillis = this.interval != null ? this.interval : ViewabilityConfiguration.Companion.getDEFAULT().getInterval();
        // Points take precedence over percentage. If both keys are present the percentage is
        // ignored, and if neither is present the default minimum visible area is used.
        if (this.minViewPoints != null) {
            threshold = new ViewabilityThreshold.Points(this.minViewPoints.longValue());
        } else if (this.minViewPercentage != null) {
            threshold = new ViewabilityThreshold.Percentage(this.minViewPercentage);
        } else {
            threshold = ViewabilityConfiguration.Companion.getDEFAULT().getMinVisibleArea();
        }
        // A missing use_network_callback flag means false.
        useNetworkCallback = this.useNetworkCallback != null ? this.useNetworkCallback.booleanValue() : false;
        // Both error thresholds default to the minimum view time. For example, min_view_time 1000
        // with no view_error_threshold gives a view error threshold of 1000.
        if (this.viewErrorThreshold != null) {
            viewErrorThreshold = this.viewErrorThreshold.longValue();
        } else {
            viewErrorThreshold = minViewTimeMillis;
        }
        if (this.closeErrorThreshold != null) {
            closeErrorThreshold = this.closeErrorThreshold.longValue();
        } else {
            closeErrorThreshold = minViewTimeMillis;
        }
        return new ViewabilityConfiguration(minViewTimeMillis, intervalMillis, threshold, useNetworkCallback, viewErrorThreshold, closeErrorThreshold);
    }
}
