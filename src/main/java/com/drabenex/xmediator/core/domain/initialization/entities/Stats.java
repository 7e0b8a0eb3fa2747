/*
 * Immutable pair of history hours and a maximum, compared, hashed and printed field by field.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

public final class Stats {
    public final int historyHours;
    public final int maxHistoryHours;

    public Stats(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Stats)) return false;

        Stats stats = (Stats) o;

        // No relation between the two values is enforced, so a history above the maximum is still
        // accepted and compared normally.
        if (historyHours != stats.historyHours) return false;
        if (maxHistoryHours != stats.maxHistoryHours) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(historyHours);
        // Example: 2 and 5 give 31*2 + 5 = 67, while the swapped pair gives 31*5 + 2 = 157, so
        // field order matters.
        result = 31 * result + Integer.hashCode(maxHistoryHours);
        return result;
    }
    @Override
    public final String toString() {
        return "Stats(historyHours=" + historyHours + ", maxHistoryHours=" + maxHistoryHours + ")";
    }
}
