/*
 * Contract for a named cache of comparable entries. It adds waterfall instances or items, scores
 * instances, and returns entries through peek, poll or a top-N take.
 */
package com.drabenex.xmediator.core.domain.cache;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance;

import java.util.ArrayList;
import java.util.List;

public interface RankedCache<T extends Comparable<? super T>>{
    boolean add(WaterfallInstance instance);

    boolean addAll(List<? extends T> items);

    T peek();

    List<T> getAll();

    T poll();

    int size();

    ArrayList<T> takeTop(int size);

    String getName();

    T getScore(WaterfallInstance instance);
}
