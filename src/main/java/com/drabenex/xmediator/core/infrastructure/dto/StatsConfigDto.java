/*
 * Turns Gson-parsed stats settings into a SessionReportSnapshot. The timeframes and the update
 * interval come from SessionReportSnapshot.DEFAULT when their keys are absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.ranges.RangesKt;

public final class StatsConfigDto {
    @SerializedName("max_rec")
    private int maxRecords;
    @SerializedName("ret_sec")
    private int retentionSeconds;
    @SerializedName("tfs")
    private List<Long> timeframes;
    @SerializedName("iut_ms")
    private Long updateIntervalMs;

    public final SessionReportSnapshot toDomain() {
        List<Long> timeframes = this.timeframes != null ? this.timeframes : SessionReportSnapshot.DEFAULT.timeframes;
        long updateIntervalMs = this.updateIntervalMs != null ? this.updateIntervalMs.longValue() : SessionReportSnapshot.DEFAULT.updateIntervalMs;
        // The update interval is raised to at least 1000 ms, so a configured 200 becomes 1000
        // while 5000 passes unchanged. The default value goes through the same floor.
        return new SessionReportSnapshot(this.maxRecords,
                this.retentionSeconds,
                timeframes,
                RangesKt.coerceAtLeast(updateIntervalMs, 1000L));
    }
}
