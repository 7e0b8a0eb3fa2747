package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig;
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingMapper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class CappingConfigDto {
    @SerializedName("rules")
    private List<RuleDto> rules;
    @SerializedName("snapshot_sec")
    private long snapshotSeconds;
    @SerializedName("imp_ret")
    private ImpressionReturnDto impressionReturn;

    public final CappingConfig toDomain() {
        // The imp_ret key must be present, because impressionReturn is dereferenced here directly.
        return new CappingConfig(
                CappingMapper.parseRules(this.rules),
                DurationKt.toDuration(this.snapshotSeconds, DurationUnit.SECONDS),
                this.impressionReturn.toDomain());
    }
}
