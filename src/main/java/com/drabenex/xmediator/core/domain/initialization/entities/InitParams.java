/*
 * Immutable value that holds the init timeout, the auction timeout and the pacing sleep duration,
 * with field-wise equality, hash and text.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.banner.HashCodesKt;

public final class InitParams {
    public final long initTimeout;
    public final long auctionTimeout;
    public final long pacingSleepDuration;

    public InitParams(long initTimeout, long auctionTimeout, long pacingSleepDuration) {
        this.initTimeout = initTimeout;
        this.auctionTimeout = auctionTimeout;
        this.pacingSleepDuration = pacingSleepDuration;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InitParams)) return false;

        InitParams params = (InitParams) o;

        if (initTimeout != params.initTimeout) return false;
        if (auctionTimeout != params.auctionTimeout) return false;
        if (pacingSleepDuration != params.pacingSleepDuration) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Follows the usual 31-multiplier chain: (h(init)*31 + h(auction))*31 + h(pacing). With 1,
        // 2 and 3 this gives 31, then (31+2)*31 = 1023, then 1023+3 = 1026.
        int result = Long.hashCode(initTimeout) * 31;
        result = HashCodesKt.combineHash(auctionTimeout, result, 31);
        // The last field is added without a further multiply, which closes the chain.
        return Long.hashCode(pacingSleepDuration) + result;
    }
    @Override
    public final String toString() {
        return "InitParams(initTimeout=" + initTimeout + ", auctionTimeout=" + auctionTimeout + ", pacingSleepDuration=" + pacingSleepDuration + ")";
    }
}
