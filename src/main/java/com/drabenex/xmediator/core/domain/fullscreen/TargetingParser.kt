/*
 * Flattens targeting maps into a single keyword string.
 */
package com.drabenex.xmediator.core.domain.fullscreen

/** Turns custom targeting key/values into the keyword string sent to the ad server: "key:value" pairs joined by ",", one pair per list element. */
class TargetingParser {
    /**
     * For example, a=[1,2] and b=3 give "a:1,a:2,b:3". A String value is not Iterable, so it stays
     * whole.
     */
    fun toKeywords(targeting: Map<String, Any>): String =
        targeting.flatMap { (key, value) ->
            (value as? Iterable<*>)?.map { "$key:$it" } ?: listOf("$key:$value")
        }.joinToString(",")
}
