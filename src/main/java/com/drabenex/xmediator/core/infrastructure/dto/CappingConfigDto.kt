package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingMapper
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Kotlin rather than Java: CappingConfig takes a kotlin.time.Duration, which Java cannot pass. */
class CappingConfigDto {
    /**
     * The class has a no-argument constructor, so Gson runs it and these initial values stand for
     * any key the JSON lacks.
     */
    @SerializedName("rules")
    private var rules: List<RuleDto>? = null
    @SerializedName("snapshot_sec")
    private var snapshotSeconds: Long = 0
    @SerializedName("imp_ret")
    private var impressionReturn: ImpressionReturnDto? = null

    fun toDomain(): CappingConfig {
        // impressionReturn is dereferenced without a null check, so the imp_ret key must be
        // present. A missing snapshot_sec reads as 0 seconds.
        return CappingConfig(
            CappingMapper.parseRules(this.rules),
            this.snapshotSeconds.toDuration(DurationUnit.SECONDS),
            this.impressionReturn!!.toDomain())
    }
}
