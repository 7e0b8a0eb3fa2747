/*
 * Caches waterfall instance configurations. Callers acquire one by instance value, evict a list of
 * them, list what is cached as CacheInfo entries, and set a threshold.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import com.drabenex.xmediator.core.domain.cache.CacheInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue;

import java.util.ArrayList;
import java.util.List;

public interface InstanceCache {
    CacheableConfiguration acquire(InstanceValue instanceValue);

    boolean evict(ArrayList<CacheableConfiguration> arrayList);

    List<CacheInfo> getCachedInstances();

    void setThreshold(Float threshold);
}
