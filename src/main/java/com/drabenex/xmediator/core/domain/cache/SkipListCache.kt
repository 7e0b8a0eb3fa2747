/*
 * Ranked cache kept in a concurrent skip-list set ordered highest first, so peek and poll read the
 * head and getAll already comes out in descending order. The set judges duplicates by the
 * comparator, so two different items that compare equal cannot both be stored.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import java.util.concurrent.ConcurrentSkipListSet

internal class SkipListCache<T : Comparable<T>>(private val name: String) : RankedCache<T> {

    override fun getName(): String = name
    private companion object {
        private fun <T : Comparable<T>> compareDescending(another: T, other: T) = other.compareTo(another)
    }

    private val items = ConcurrentSkipListSet<T> { another, other -> compareDescending(another, other) }

    /**
     * Pops from the tail, the lowest end, until size is at most maxSize; the returned list holds
     * the evicted items lowest first.
     */
    override fun takeTop(maxSize: Int): ArrayList<T> {
        return ArrayList<T>()
            .apply {
                while (items.size > maxSize) {
                    items.pollLast()?.let(::add)
                }
            }
    }

    override fun getAll(): List<T> {
        return items.toList()
    }

    override fun add(value: WaterfallInstance): Boolean {
        return items.add(value as T)
    }

    override fun addAll(value: List<T>): Boolean {
        return items.addAll(value)
    }

    override fun peek(): T? {
        return items.firstOrNull()
    }

    override fun poll(): T? {
        return items.pollFirst()
    }

    override fun getScore(value: WaterfallInstance): T? {
        return if (items.remove(value as T)) value else null
    }

    override fun size(): Int {
        return items.size
    }
}
