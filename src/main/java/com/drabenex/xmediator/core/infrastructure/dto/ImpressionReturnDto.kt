package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Kotlin rather than Java: InitStatus takes a kotlin.time.Duration, which Java cannot pass. */
class ImpressionReturnDto {
    /**
     * Gson runs the no-argument constructor, so these initial values stand for any key the JSON
     * leaves out.
     */
    @SerializedName("max_sec")
    private var maxSeconds: Long = 0
    @SerializedName("ban_max_rec")
    private var banMaxRecords: Int? = null
    @SerializedName("exclude_ban")
    private var excludeBan: Boolean? = null

    fun toDomain(): InitStatus {
        val excludeBany = this.excludeBan
        // A missing exclude_ban becomes false. For example, max_sec 30 becomes a 30-second
        // Duration. A missing max_sec is a primitive and reads as 0 seconds, while banMaxRecords
        // may pass on as null.
        return InitStatus(this.maxSeconds.toDuration(DurationUnit.SECONDS), excludeBany ?: false, this.banMaxRecords)
    }
}
