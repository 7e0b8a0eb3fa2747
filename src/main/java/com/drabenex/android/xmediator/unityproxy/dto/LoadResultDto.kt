/*
 * Flattens a core LoadResult into a DTO made of plain id strings, an instance array and a typed
 * extras map.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: Array<InstanceDto>,
    val extras: PropertiesMapDto
) {
    companion object {
        /**
         * Both ids are copied unchanged, while the instances and the extras are converted by
         * separate helpers.
         */
        fun from(loadResult: LoadResult) = LoadResultDto(
            loadResult.waterfallId,
            loadResult.lifecycleId,
            toInstancesDtoArray(loadResult),
            PropertiesMapDto.from(loadResult.extras)
        )
    }
}
