/*
 * Room data-access contract for impressions: updating a placement's duration, deleting rows before
 * a date or oldest-first, counting banner impressions, inserting an entity, and five aggregate
 * queries. Each method takes a typed continuation and returns Object in the suspending style.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import java.util.List;

public interface ImpressionDao {
    Object updateDuration(String placementId, long date, DeleteBySessionContinuation deleteBySessionContinuation);

    Object deleteBefore(long date, DeleteBeforeContinuation deleteBeforeContinuation);

    Object deleteOldest(int limit, TrimContinuation trimContinuation);

    Object getBannerImpressionCount(CountContinuation countContinuation);

    Object insertImpression(ImpressionEntity impressionEntity, InsertContinuation insertContinuation);

    /**
     * The five aggregates share one parameter shape: a key, nullable start and end bounds, and two
     * lists each followed by an int size.
     */
    Object getTotalDuration(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, TotalDurationContinuation totalDurationContinuation);

    Object getAverageEcpm(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, AverageEcpmContinuation averageEcpmContinuation);

    Object getAverageDuration(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, AverageDurationContinuation averageDurationContinuation);

    Object getImpressionCount(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, ImpressionCountContinuation impressionCountContinuation);

    Object getTotalEcpm(String key, Long start, Long end, List firstList, int firstListSize, List secondList, int secondListSize, SumEcpmContinuation sumEcpmContinuation);
}
