/*
 * Wraps a single int used as a cache limit, with no range check.
 */
package com.drabenex.xmediator.core.domain.cache;

public final class CacheLimit {
    public final int value;

    public CacheLimit(int value) {
        this.value = value;
    }
}
