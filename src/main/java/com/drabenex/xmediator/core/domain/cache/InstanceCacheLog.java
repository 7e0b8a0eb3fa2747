/*
 * Holds a plain string log tag that, unlike the banner tags, is not built through Category.
 */
package com.drabenex.xmediator.core.domain.cache;

public final class InstanceCacheLog {
    public static final String TAG = "INSTANCE-CACHE";
}
