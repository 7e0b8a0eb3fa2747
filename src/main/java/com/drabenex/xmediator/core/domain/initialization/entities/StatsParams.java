/*
 * Same shape as Stats: history hours and a maximum, with field-wise equals, hash and text. Because
 * equals checks instanceof StatsParams, a Stats and a StatsParams never compare equal.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

public final class StatsParams {
    public final int historyHours;
    public final int maxHistoryHours;

    public StatsParams(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatsParams)) return false;

        StatsParams that = (StatsParams) o;

        if (historyHours != that.historyHours) return false;
        if (maxHistoryHours != that.maxHistoryHours) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so the hash is plain arithmetic on the fields.
        int result = Integer.hashCode(historyHours);
        // Example: 3 and 24 give 31*3 + 24 = 117.
        result = 31 * result + Integer.hashCode(maxHistoryHours);
        return result;
    }
    @Override
    public final String toString() {
        return "StatsParams(historyHours=" + historyHours + ", maxHistoryHours=" + maxHistoryHours + ")";
    }
}
