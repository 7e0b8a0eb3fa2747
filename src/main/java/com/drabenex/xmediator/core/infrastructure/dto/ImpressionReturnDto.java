/*
 * Converts Gson-parsed impression return settings into an InitStatus. The max seconds become a
 * Kotlin Duration, a missing exclude_ban flag counts as false, and the ban record limit passes
 * through and may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus;
import com.google.gson.annotations.SerializedName;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class ImpressionReturnDto {
    @SerializedName("max_sec")
    private long maxSeconds;
    @SerializedName("ban_max_rec")
    private Integer banMaxRecords;
    @SerializedName("exclude_ban")
    private Boolean excludeBan;

    public final InitStatus toDomain() {
        Boolean excludeBany = this.excludeBan;
        return new InitStatus(DurationKt.toDuration(this.maxSeconds, DurationUnit.SECONDS),excludeBany != null ? excludeBany.booleanValue() : false, this.banMaxRecords);
    }
}
