package com.drabenex.xmediator.core.domain.tracking.batch;

import kotlin.Unit;

public interface BatchProcessor {

    /**
     * Called once for each batch event; the Unit return exists only to satisfy a Kotlin caller.
     */
    abstract public Unit process(BatchEvent batchEvent);
}
