/*
 * Room insertion adapter that maps an ImpressionEntity onto the eight columns of the impressions
 * table. createQuery supplies the INSERT text and bind fills its placeholders in column order, so
 * the two must stay in step.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

public final class ImpressionInsertionAdapter extends EntityInsertionAdapter<ImpressionEntity> {
    public ImpressionInsertionAdapter(RoomDatabase sessionStatsDatabase_Impl) {
        super(sessionStatsDatabase_Impl);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict, such as a repeated unique key, fail the statement
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `impressions` (`id`,`session_id`,`date`,`placement_id`,`ad_type`,`ecpm`,`ad_space`,`duration`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, ImpressionEntity impressionEntity) {
        // Placeholder indexes start at 1 and follow the column list: id, session, date, placement,
        // ad type, eCPM, ad space, duration.
        supportSQLiteStatement.bindString(1, impressionEntity.getId());
        supportSQLiteStatement.bindString(2, impressionEntity.getSessionId());
        supportSQLiteStatement.bindLong(3, impressionEntity.getDate());
        supportSQLiteStatement.bindString(4, impressionEntity.getPlacementId());
        supportSQLiteStatement.bindString(5, impressionEntity.getAdType());
        // The float eCPM is widened to double, the only real binding the statement offers.
        supportSQLiteStatement.bindDouble(6, (double) impressionEntity.getEcpm());
        // Ad space and duration are the two nullable columns; each null is bound explicitly
        // instead of being passed to bindString or bindLong.
        if (impressionEntity.getAppAdSpace() == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, impressionEntity.getAppAdSpace());
        }
        if (impressionEntity.getDuration() == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindLong(8, impressionEntity.getDuration().longValue());
        }
    }
}
