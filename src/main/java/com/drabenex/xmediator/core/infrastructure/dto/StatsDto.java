package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.StatsFormatter;
import com.drabenex.xmediator.core.domain.initialization.entities.Stats;
import com.google.gson.annotations.SerializedName;

public final class StatsDto {
    @SerializedName("history_hours")
    private int historyHours;
    @SerializedName("max_history_hours")
    private int maxHistoryHours;

    public final Stats toDomain() {
        return new Stats(this.historyHours, this.maxHistoryHours);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatsDto)) {
            return false;
        }
        StatsDto statsDto = (StatsDto) other;
        return this.historyHours == statsDto.historyHours &&
                this.maxHistoryHours == statsDto.maxHistoryHours;
    }

    @Override
    public int hashCode() {
        // The hash is historyHours*31 + maxHistoryHours, so 24 and 72 give 744+72 = 816.
        return Integer.hashCode(this.maxHistoryHours) + (31 * Integer.hashCode(this.historyHours));
    }

    @Override
    public String toString() {
        // The partial text, maxHistoryHours and the closing parenthesis are handed to
        // StatsFormatter.format to build the string.
        return StatsFormatter.format(new StringBuilder("StatsDTO(historyHours=")
                .append(this.historyHours).append(", maxHistoryHours="),
                this.maxHistoryHours, ')');
    }
}
