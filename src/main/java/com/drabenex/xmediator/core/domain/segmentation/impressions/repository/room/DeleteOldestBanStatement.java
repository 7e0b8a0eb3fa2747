/*
 * Reusable Room statement that deletes the oldest impressions whose ad_type is 'ban', bounded by a
 * bound count.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class DeleteOldestBanStatement extends SharedSQLiteStatement {
    public DeleteOldestBanStatement(RoomDatabase sessionStatsDatabase_Impl) {
        super(sessionStatsDatabase_Impl);
    }

    @Override
    public final String createQuery() {
        // The only placeholder is the LIMIT; binding 3 removes the three 'ban' rows with the
        // smallest date.
        return "DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = 'ban' ORDER BY date ASC LIMIT ?)";
    }
}
