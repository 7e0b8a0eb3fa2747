/*
 * Stores and aggregates ad impression rows in the impressions table of a Room database, with every
 * method handing its work to CoroutinesRoom.execute as a suspending call. The insert and three
 * delete methods pass a callable holding this DAO with the transaction flag set to true. The five
 * aggregate reads build one shared SQL shape at run time. In it, each optional filter is either a
 * nullable value or a flag plus a list. The reads bind arguments by position and run outside a
 * transaction with a cancellation signal. The banner count is a fixed query with no arguments.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.List;

/**
 * Each callable is constructed with this instance, which exposes the database and the four
 * adapters as public final fields.
 */
public final class ImpressionStatsDaoImpl implements ImpressionDao {
    public final SessionStatsDatabase_Impl database;
    public final ImpressionInsertionAdapter insertionAdapter;
    public final ImpressionDeletionAdapter deletionAdapter;
    public final ImpressionUpdateAdapter updateAdapter;
    public final ImpressionClearAdapter clearAdapter;

    public ImpressionStatsDaoImpl(SessionStatsDatabase_Impl database) {
        this.database = database;
        // All four adapters are built on the same database instance passed to the constructor.
        this.insertionAdapter = new ImpressionInsertionAdapter(database);
        this.deletionAdapter = new ImpressionDeletionAdapter(database);
        this.updateAdapter = new ImpressionUpdateAdapter(database);
        this.clearAdapter = new ImpressionClearAdapter(database);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object deleteOldestImpressions(int count, DeleteOldestImpressionsContinuation continuation) {
        // Transaction flag true makes Room run the callable inside a transaction; count is passed
        // on unchanged, with no range check here.
        return CoroutinesRoom.execute(this.database, true, new DeleteOldestImpressionsCallable(this, count), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object insertImpression(ImpressionEntity impressionEntity, InsertImpressionContinuation continuation) {
        // The entity is handed to the callable as is; this method does no validation or copying of
        // its own.
        return CoroutinesRoom.execute(this.database, true, new InsertImpressionCallable(this, impressionEntity), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object deleteBefore(long timestamp, DeleteBeforeContinuation continuation) {
        // The timestamp is only packaged into the callable here; which rows it removes is decided
        // by that callable.
        return CoroutinesRoom.execute(this.database, true, new DeleteBeforeCallable(this, timestamp), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object deleteBySession(String sessionId, long timestamp, DeleteBySessionContinuation continuation) {
        // The callable takes the timestamp before the session id, the reverse of this method's
        // parameter order.
        return CoroutinesRoom.execute(this.database, true, new DeleteBySessionCallable(this, timestamp, sessionId), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getTotalEcpm(String sessionId, Long fromDate, Long toDate, List adTypes, int filterByAdType, List adSpaces, int filterByAdSpace, SumEcpmContinuation sumEcpmContinuation) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("\n");
        // SUM over zero matching rows is NULL, and COALESCE turns that into 0.0, so an empty
        // selection returns zero rather than null.
        builder.append("        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions");
        builder.append("\n");
        builder.append("        WHERE (");
        // Each nullable filter uses two placeholders: the first is tested with IS NULL so a null
        // argument disables the condition, and the second is compared with the column. Read in
        // order, the pieces form (? IS NULL OR session_id = ?), (? IS NULL OR date >= ?) and (? IS
        // NULL OR date <= ?), so both date bounds are inclusive.
        builder.append("?");
        QueryStringHelper.appendAll(builder, " IS NULL OR session_id = ", "?", ")", "\n");
        QueryStringHelper.appendAll(builder, "        AND (", "?", " IS NULL OR date >= ", "?");
        QueryStringHelper.appendAll(builder, ")", "\n", "        AND (", "?");
        QueryStringHelper.appendAll(builder, " IS NULL OR date <= ", "?", ")", "\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        // The CASE makes the clause true for every row when the flag is 0; any other flag value
        // requires ad_type to be in the list.
        builder.append(" = 0 THEN 1 ELSE ad_type IN (");
        // A null list throws NullPointerException here, before any query is acquired.
        int size = adTypes.size();
        // Appends one comma-separated placeholder per element; with an empty list the parentheses
        // stay empty, so a non-zero flag then matches no row.
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_space IN (");
        int size2 = adSpaces.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("    ");
        // Slots are 6 for the three value pairs, 2 for the flags, plus one per list element; with
        // two ad types and one ad space that is 2 + 8 + 1 = 11.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 8 + size2);
        // The session id goes into both placeholders 1 and 2, so the null test and the equality
        // test see the same value.
        if (sessionId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, sessionId);
        }
        if (sessionId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, sessionId);
        }
        // The start date fills slots 3 and 4 and the end date fills 5 and 6, each following the
        // same pairing as the session id.
        if (fromDate == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, fromDate.longValue());
        }
        if (fromDate == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, fromDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, toDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, toDate.longValue());
        }
        // The ad-type flag takes slot 7, the first placeholder after the three pairs.
        query.bindLong(7, filterByAdType);
        int adTypeIndex = 8;
        // Ad types fill slots 8 through size + 7 in list order; because of the unchecked cast, a
        // non-String element throws ClassCastException here.
        for (String adType : (List<String>) adTypes) {
            query.bindString(adTypeIndex, adType);
            adTypeIndex++;
        }
        // The ad-space flag follows the last ad-type slot, so its index shifts with size: with two
        // ad types it is 10, and a single ad space then goes to 11, the last slot.
        query.bindLong(size + 8, filterByAdSpace);
        int adSpaceIndex = size + 9;
        for (String adSpace : (List<String>) adSpaces) {
            query.bindString(adSpaceIndex, adSpace);
            adSpaceIndex++;
        }
        // Reads pass false for the transaction flag and a fresh cancellation signal from DBUtil;
        // the callable turns the cursor into the value delivered through the continuation.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new TotalEcpmCallable(this, query), sumEcpmContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getImpressionCount(String sessionId, Long fromDate, Long toDate, List adTypes, int filterByAdType, List adSpaces, int filterByAdSpace, ImpressionCountContinuation impressionCountContinuation) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("\n");
        // COUNT(*) is never NULL, so this query needs no COALESCE; no matching rows yields 0.
        builder.append("        SELECT COUNT(*) FROM impressions");
        builder.append("\n");
        builder.append("        WHERE (");
        builder.append("?");
        QueryStringHelper.appendAll(builder, " IS NULL OR session_id = ", "?", ")", "\n");
        QueryStringHelper.appendAll(builder, "        AND (", "?", " IS NULL OR date >= ", "?");
        QueryStringHelper.appendAll(builder, ")", "\n", "        AND (", "?");
        QueryStringHelper.appendAll(builder, " IS NULL OR date <= ", "?", ")", "\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_type IN (");
        int size = adTypes.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_space IN (");
        int size2 = adSpaces.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("    ");
        // Same SQL shape and slot layout as the ecpm sum; only the selected expression differs, so
        // any change to the filters must be repeated in all five aggregate methods.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 8 + size2);
        if (sessionId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, sessionId);
        }
        if (sessionId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, sessionId);
        }
        if (fromDate == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, fromDate.longValue());
        }
        if (fromDate == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, fromDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, toDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, toDate.longValue());
        }
        // As in every aggregate method, the flag slots are 7 and size + 8; binding either at a
        // fixed index would misalign the list arguments.
        query.bindLong(7, filterByAdType);
        int adTypeIndex = 8;
        for (String adType : (List<String>) adTypes) {
            query.bindString(adTypeIndex, adType);
            adTypeIndex++;
        }
        query.bindLong(size + 8, filterByAdSpace);
        int adSpaceIndex = size + 9;
        for (String adSpace : (List<String>) adSpaces) {
            query.bindString(adSpaceIndex, adSpace);
            adSpaceIndex++;
        }
        // Same execution path as the other reads, with a callable that reads the count.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ImpressionCountCallable(this, query), impressionCountContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getAverageEcpm(String sessionId, Long fromDate, Long toDate, List adTypes, int filterByAdType, List adSpaces, int filterByAdSpace, AverageEcpmContinuation averageEcpmContinuation) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("\n");
        // AVG skips NULL ecpm values and is NULL over no rows; COALESCE maps that case to 0.0, so
        // callers cannot tell a zero average from an empty selection.
        builder.append("        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions");
        builder.append("\n");
        builder.append("        WHERE (");
        builder.append("?");
        QueryStringHelper.appendAll(builder, " IS NULL OR session_id = ", "?", ")", "\n");
        QueryStringHelper.appendAll(builder, "        AND (", "?", " IS NULL OR date >= ", "?");
        QueryStringHelper.appendAll(builder, ")", "\n", "        AND (", "?");
        QueryStringHelper.appendAll(builder, " IS NULL OR date <= ", "?", ")", "\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_type IN (");
        int size = adTypes.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_space IN (");
        int size2 = adSpaces.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("    ");
        // Slot count and binding order match the other aggregate methods exactly; the SQL text and
        // the binds must change together.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 8 + size2);
        if (sessionId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, sessionId);
        }
        if (sessionId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, sessionId);
        }
        if (fromDate == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, fromDate.longValue());
        }
        if (fromDate == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, fromDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, toDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, toDate.longValue());
        }
        query.bindLong(7, filterByAdType);
        int adTypeIndex = 8;
        for (String adType : (List<String>) adTypes) {
            query.bindString(adTypeIndex, adType);
            adTypeIndex++;
        }
        query.bindLong(size + 8, filterByAdSpace);
        int adSpaceIndex = size + 9;
        for (String adSpace : (List<String>) adSpaces) {
            query.bindString(adSpaceIndex, adSpace);
            adSpaceIndex++;
        }
        // Runs outside a transaction with its own cancellation signal, like the other aggregate
        // reads.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new AverageEcpmCallable(this, query), averageEcpmContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getAverageDuration(String sessionId, Long fromDate, Long toDate, List adTypes, int filterByAdType, List adSpaces, int filterByAdSpace, AverageDurationContinuation averageDurationContinuation) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("\n");
        // Averages the duration column under the same filters; with matching durations 10, 20 and
        // 30 the result is 20.0, and with none it is 0.0.
        builder.append("        SELECT COALESCE(AVG(duration), 0.0) FROM impressions");
        builder.append("\n");
        builder.append("        WHERE (");
        builder.append("?");
        QueryStringHelper.appendAll(builder, " IS NULL OR session_id = ", "?", ")", "\n");
        QueryStringHelper.appendAll(builder, "        AND (", "?", " IS NULL OR date >= ", "?");
        QueryStringHelper.appendAll(builder, ")", "\n", "        AND (", "?");
        QueryStringHelper.appendAll(builder, " IS NULL OR date <= ", "?", ")", "\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_type IN (");
        int size = adTypes.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_space IN (");
        int size2 = adSpaces.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("    ");
        // Acquires a pooled query sized for the two list lengths plus the eight fixed slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 8 + size2);
        if (sessionId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, sessionId);
        }
        if (sessionId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, sessionId);
        }
        if (fromDate == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, fromDate.longValue());
        }
        if (fromDate == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, fromDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, toDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, toDate.longValue());
        }
        query.bindLong(7, filterByAdType);
        int adTypeIndex = 8;
        for (String adType : (List<String>) adTypes) {
            query.bindString(adTypeIndex, adType);
            adTypeIndex++;
        }
        query.bindLong(size + 8, filterByAdSpace);
        int adSpaceIndex = size + 9;
        for (String adSpace : (List<String>) adSpaces) {
            query.bindString(adSpaceIndex, adSpace);
            adSpaceIndex++;
        }
        // The averaging callable receives the bound query and produces the result for the
        // continuation.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new AverageDurationCallable(this, query), averageDurationContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getTotalDuration(String sessionId, Long fromDate, Long toDate, List adTypes, int filterByAdType, List adSpaces, int filterByAdSpace, TotalDurationContinuation totalDurationContinuation) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("\n");
        // The fallback here is the integer literal 0, unlike the 0.0 used by the ecpm sum and the
        // two averages.
        builder.append("        SELECT COALESCE(SUM(duration), 0) FROM impressions");
        builder.append("\n");
        builder.append("        WHERE (");
        builder.append("?");
        QueryStringHelper.appendAll(builder, " IS NULL OR session_id = ", "?", ")", "\n");
        QueryStringHelper.appendAll(builder, "        AND (", "?", " IS NULL OR date >= ", "?");
        QueryStringHelper.appendAll(builder, ")", "\n", "        AND (", "?");
        QueryStringHelper.appendAll(builder, " IS NULL OR date <= ", "?", ")", "\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_type IN (");
        int size = adTypes.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("        AND (CASE WHEN ");
        builder.append("?");
        builder.append(" = 0 THEN 1 ELSE ad_space IN (");
        int size2 = adSpaces.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        builder.append(" END)");
        builder.append("\n");
        builder.append("    ");
        // Same layout: slots 1 to 6 for the pairs, 7 for the ad-type flag, then the ad types, the
        // ad-space flag and the ad spaces.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 8 + size2);
        if (sessionId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, sessionId);
        }
        if (sessionId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, sessionId);
        }
        if (fromDate == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, fromDate.longValue());
        }
        if (fromDate == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, fromDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, toDate.longValue());
        }
        if (toDate == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, toDate.longValue());
        }
        query.bindLong(7, filterByAdType);
        int adTypeIndex = 8;
        for (String adType : (List<String>) adTypes) {
            query.bindString(adTypeIndex, adType);
            adTypeIndex++;
        }
        query.bindLong(size + 8, filterByAdSpace);
        int adSpaceIndex = size + 9;
        for (String adSpace : (List<String>) adSpaces) {
            query.bindString(adSpaceIndex, adSpace);
            adSpaceIndex++;
        }
        // The summing callable receives the bound query; the call is cancellable through the
        // signal created here.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new TotalDurationCallable(this, query), totalDurationContinuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
    public final Object getBannerImpressionCount(BannerCountContinuation continuation) {
        // The ad type is a literal in the SQL, so acquire is given zero arguments; the count
        // ignores session, date and ad space and covers the whole table.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM impressions WHERE ad_type = 'ban'", 0);
        // Runs like the other reads: no transaction, a fresh cancellation signal, and a callable
        // that reads the single count.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new BannedCountCallable(this, query), continuation);
    }
}
