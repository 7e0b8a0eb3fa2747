package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.StatsFormatter;
import com.drabenex.xmediator.core.domain.core.Backoff;
import com.google.gson.annotations.SerializedName;

public final class RetryLoadConfigurationDto {
    @SerializedName("initial_delay")
    private int initialDelay;
    @SerializedName("multiplier")
    private float multiplier;
    @SerializedName("max_delay")
    private int maxDelay;

    public final Backoff.BackoffConfiguration toDomain() {
        return new Backoff.BackoffConfiguration(initialDelay, multiplier, maxDelay);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RetryLoadConfigurationDto)) {
            return false;
        }
        RetryLoadConfigurationDto dto = (RetryLoadConfigurationDto) other;
        // Float.compare replaces == here, so NaN multipliers compare equal to each other and 0.0
        // differs from -0.0. This keeps equality consistent with Float.hashCode.
        return this.initialDelay == dto.initialDelay &&
                Float.compare(this.multiplier, dto.multiplier) == 0 &&
                this.maxDelay == dto.maxDelay;
    }

    @Override
    public int hashCode() {
        // The hash is ((initialDelay*31) + multiplier hash)*31 + maxDelay. Float.hashCode returns
        // the float's raw bits, so a multiplier of 2.0 contributes 0x40000000.
        return Integer.hashCode(this.maxDelay) +
                ((Float.hashCode(this.multiplier) +
                        (Integer.hashCode(this.initialDelay) * 31)) * 31);
    }

    @Override
    public String toString() {
        return StatsFormatter.format(new StringBuilder("RetryLoadConfigurationDTO(" +
                "initialDelay=").append(this.initialDelay)
                .append(", multiplier=").append(this.multiplier)
                .append(", maxDelay="), this.maxDelay, ')');
    }
}
