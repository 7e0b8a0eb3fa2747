/*
 * Hash helper that adds a long's hash to a running result and then multiplies, wrapping on int
 * overflow.
 */
package com.drabenex.xmediator.core.domain.banner;

public final class HashCodesKt {
    public static int combineHash(long value, int result, int multiplier) {
        result = result + Long.hashCode(value);
        result = result * multiplier;
        return result;
    }
}
