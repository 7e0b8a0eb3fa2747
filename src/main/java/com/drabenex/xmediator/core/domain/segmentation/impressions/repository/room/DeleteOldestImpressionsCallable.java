/*
 * Runs the DAO's shared prepared delete with a bound limit inside a database transaction and
 * returns Unit, so it can be handed to a Callable-based executor.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteOldestImpressionsCallable implements Callable<Unit> {
    public final ImpressionStatsDaoImpl dao;
    public final int $limit;

    public DeleteOldestImpressionsCallable(ImpressionStatsDaoImpl impressionStatsDaoImpl, int limit) {
        this.dao = impressionStatsDaoImpl;
        this.$limit = limit;
    }

    @Override
    public final Unit call() {
        // The statement comes from a shared holder and is released in the outer finally, even when
        // the transaction throws.
        SupportSQLiteStatement statement = this.dao.__preparedStmtModel.acquire();
        statement.bindLong(1, (long) this.$limit);
        try {
            this.dao.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Without this mark, endTransaction rolls the delete back.
                this.dao.__db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.__db.endTransaction();
            }
        } finally {
            this.dao.__preparedStmtModel.release(statement);
        }
    }
}
