package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import java.util.List;

/**
 * Room DAO. Each method is a suspend function that takes its continuation as the last argument and
 * returns a result or a suspension marker.
 */
public interface ImpressionDao {
    Object countByPlacement(String placementId, long date, DeleteBySessionContinuation deleteBySessionContinuation);

    Object deleteById(long date, DeleteBeforeContinuation deleteBeforeContinuation);

    /**
     * limit is the maximum number of rows removed, oldest first.
     */
    Object deleteOldest(int limit, TrimContinuation trimContinuation);

    Object getAllImpressions(CountContinuation countContinuation);

    Object insertImpression(ImpressionEntity impressionEntity, InsertContinuation insertContinuation);

    /**
     * The list and size pairs describe filter value lists; each size must match its list, because
     * Room uses it to expand the IN placeholders.
     */
    Object queryStats(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, TotalDurationContinuation totalDurationContinuation);

    Object queryStatsByPlacement(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, AverageEcpmContinuation averageEcpmContinuation);

    Object queryStatsByType(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, AverageDurationContinuation averageDurationContinuation);

    Object queryStatsByWindow(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, ImpressionCountContinuation impressionCountContinuation);

    Object queryStatsBySpace(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, SumEcpmContinuation sumEcpmContinuation);
}
