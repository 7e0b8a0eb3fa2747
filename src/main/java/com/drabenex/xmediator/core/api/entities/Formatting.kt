package com.drabenex.xmediator.core.api.entities

/** Appends the items comma-separated and then end, e.g. "rules a, b." for end '.'. */
internal fun StringBuilder.format(items: List<Any?>, end: Char): String =
    append(items.joinToString(", ")).append(end).toString()
