/*
 * Holds a fixed start and end time plus a mutable last-shown value that starts at zero.
 */
package com.drabenex.xmediator.core.domain.banner;

public final class TimeRange {
    public final long start;
    public final long end;
    public long lastShown;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
