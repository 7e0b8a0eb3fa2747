package com.drabenex.xmediator.core.domain.cache;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class InstanceCacheLog {
    /**
     * Logging category tag for instance cache logs.
     */
    public static final String TAG = Category.constructor_impl("INSTANCE-CACHE");
}
