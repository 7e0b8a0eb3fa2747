/*
 * Inserts one impression entity through the DAO's insertion adapter inside its own transaction,
 * returning Unit so it fits a Callable.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertImpressionCallable implements Callable<Unit> {
    public final ImpressionStatsDaoImpl dao;
    public final ImpressionEntity $entity;

    public InsertImpressionCallable(ImpressionStatsDaoImpl impressionStatsDaoImpl, ImpressionEntity impressionEntity) {
        this.dao = impressionStatsDaoImpl;
        this.$entity = impressionEntity;
    }

    @Override
    public final Unit call() {
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfImpressionEntity.insert(this.$entity);
            // Reached only when insert succeeds; if insert throws, endTransaction runs without
            // this mark and the insert is rolled back.
            this.dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
