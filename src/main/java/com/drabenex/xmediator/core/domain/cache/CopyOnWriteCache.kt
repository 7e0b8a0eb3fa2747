/*
 * Ranked cache backed by a copy-on-write set, where duplicates are judged by equals and every
 * ordering query scans the whole set for its maximum or minimum. peek and poll serve the highest
 * value first, and getAll returns a descending list.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import java.util.concurrent.CopyOnWriteArraySet

internal class CopyOnWriteCache<T : Comparable<T>>(private val name: String) : RankedCache<T> {

    override fun getName(): String = name

    private val items = CopyOnWriteArraySet<T>()

    /**
     * Evicts the lowest items until at most maxSize remain and returns them lowest first; for
     * example, five items with maxSize 3 yield the two smallest.
     */
    override fun takeTop(maxSize: Int): ArrayList<T> {
        return ArrayList<T>().apply {
            while (items.size > maxSize) {
                val min = items.minOrNull()
                if (min != null && items.remove(min)) {
                    add(min)
                } else {
                    break
                }
            }
        }
    }

    override fun getAll(): List<T> {
        return items.sortedDescending()
    }

    override fun add(value: WaterfallInstance): Boolean {
        return items.add(value as T)
    }

    override fun addAll(value: List<T>): Boolean {
        return items.addAll(value)
    }

    override fun peek(): T? {
        return items.maxOrNull()
    }

    override fun poll(): T? {
        return items.maxOrNull()?.let { if (items.remove(it)) it else null }
    }

    override fun getScore(value: WaterfallInstance): T? {
        return if (items.remove(value as T)) value else null
    }

    override fun size(): Int {
        return items.size
    }
}
