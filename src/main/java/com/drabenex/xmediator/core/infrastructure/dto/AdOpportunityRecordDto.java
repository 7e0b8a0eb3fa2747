/*
 * Serializable record of one ad opportunity under short Gson keys. It holds the opportunity, an
 * optional pal id, an open time and a counter, all set once in the constructor. The nested extras
 * class has no members.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class AdOpportunityRecordDto {

    @SerializedName("opp")
    private final AdOpportunityDto opportunity;
    @SerializedName("pal")
    private final Long palId;
    @SerializedName("ot")
    private final long openTime;
    @SerializedName("counter")
    private final int counter;

    public AdOpportunityRecordDto(AdOpportunityDto opportunity, Long palId, long openTime, int counter) {
        this.opportunity = opportunity;
        this.palId = palId;
        this.openTime = openTime;
        this.counter = counter;
    }

    public static final class AdOpportunityExtras {
    }
}
