/*
 * Turns each InstanceResult of a LoadResult into an InstanceDto, flattening the three result kinds
 * into a succeeded flag, a nullable latency and a nullable error.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/** One waterfall instance of a LoadResult as Unity reads it: success, failure (with its error) or unused. */
class InstanceDto(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val priority: Int,
    val latencyMillis: Long?,
    val succeeded: Boolean,
    val error: InstanceErrorDto?,
)

/**
 * Keeps the waterfall's order; an empty instance list gives an empty array.
 */
internal fun toInstancesDtoArray(loadResult: LoadResult): Array<InstanceDto> =
    loadResult.instances.map { it.toDto() }.toTypedArray()

internal fun InstanceResult.toDto(): InstanceDto {
    // Latency is in whole milliseconds with the fraction dropped, so 1.9 ms becomes 1. Unused
    // instances have no latency and get null.
    val latency = when (this) {
        is InstanceResult.Success -> latency.inWholeMilliseconds
        is InstanceResult.Failure -> latency.inWholeMilliseconds
        is InstanceResult.Unused -> null
    }
    // succeeded is true only for Success. error is set only for a Failure with an error; Unused
    // and Success both get null.
    return InstanceDto(
        instance.id,
        instance.name,
        instance.classname,
        instance.ecpm,
        instance.priority,
        latency,
        this is InstanceResult.Success,
        (this as? InstanceResult.Failure)?.error?.toInstanceErrorDto()
    )
}
