package com.drabenex.xmediator.core.domain.tracking.batch;

public interface BatchProcessor {

    /**
     * Called once for each batch event.
     */
    abstract public void process(BatchEvent batchEvent);
}
