/*
 * Holds the instance cache size that Gson reads and turns it into a CacheLimit. Equality, hashing
 * and the text form all depend on size alone, so two configs with the same size act as the same
 * key in a map or set.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.StatsFormatter;
import com.drabenex.xmediator.core.domain.cache.CacheLimit;
import com.google.gson.annotations.SerializedName;

public final class InstanceCachingConfigDto {
    @SerializedName("size")
    private int size;

    public final CacheLimit toDomain() {
        // A missing size field is a primitive and arrives as 0.
        return new CacheLimit(size);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, and because the class is final, a match here always means
        // the same type.
        if (!(other instanceof InstanceCachingConfigDto)) {
            return false;
        }
        return this.size == ((InstanceCachingConfigDto) other).size;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes, which keeps hashCode consistent with equals.
        return Integer.hashCode(this.size);
    }

    @Override
    public String toString() {
        // The label text uses DTO while the class name ends in Dto.
        return StatsFormatter.format(new StringBuilder("InstanceCachingServiceConfigDTO(size="), this.size, ')');
    }
}
