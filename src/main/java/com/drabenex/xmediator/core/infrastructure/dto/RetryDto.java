package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.HashCombiner;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryConfig;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.StatsFormatter;
import com.google.gson.annotations.SerializedName;

public final class RetryDto {
    @SerializedName("initial_delay_millis")
    private long initialDelayMillis;
    @SerializedName("limit")
    private int limit;
    @SerializedName("base")
    private int base;

    public final RetryConfig toDomain() {
        return new RetryConfig(this.initialDelayMillis, this.limit, this.base);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RetryDto)) {
            return false;
        }
        RetryDto dto = (RetryDto) other;
        return this.initialDelayMillis == dto.initialDelayMillis &&
                this.limit == dto.limit &&
                this.base == dto.base;
    }

    @Override
    public int hashCode() {
        // The base's hash is added to HashCombiner.combine of the limit and the initial delay's
        // hash times 31. Long.hashCode folds the 64-bit delay by xoring its high and low halves,
        // so a 1500 ms delay hashes to 1500, which becomes 46500 after the multiplication.
        return Integer.hashCode(this.base) +
                HashCombiner.combine(this.limit,
                        Long.hashCode(this.initialDelayMillis) * 31,
                        31);
    }

    @Override
    public String toString() {
        return StatsFormatter.format(new StringBuilder("RetryDTO(" +
                        "initialDelayMillis=").append(this.initialDelayMillis)
                        .append(", limit=").append(this.limit)
                        .append(", base="), this.base, ')');
    }
}
