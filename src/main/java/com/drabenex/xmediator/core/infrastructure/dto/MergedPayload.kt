package com.drabenex.xmediator.core.infrastructure.dto

/** A payload whose serialized fields are merged with those of extras by MergingJsonSerializer. */
internal class MergedPayload(val payload: Any, val extras: Any)
