/*
 * Log message built on demand, prefixing the captured throwable's string form with a fixed label.
 */
package com.drabenex.xmediator.core.domain.native_;

import kotlin.jvm.functions.Function0;

public final class NativeExceptionMessage implements Function0<String> {
    public final Throwable $cause;

    public NativeExceptionMessage(Throwable throwable) {
        this.$cause = throwable;
    }

    @Override
    public final String invoke() {
        // Concatenation uses the throwable's toString; a null cause renders as "null".
        return "Native exception caught: " + this.$cause;
    }
}
