/*
 * Holds a timestamp, an enabled flag and a retry count that may be null. It keeps default identity
 * equality.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

public final class InitStatus {
    public final long timestamp;
    public final boolean enabled;
    public final Integer retryCount;

    public InitStatus(long timestamp, boolean enabled, Integer retryCount) {
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.retryCount = retryCount;
    }
}
