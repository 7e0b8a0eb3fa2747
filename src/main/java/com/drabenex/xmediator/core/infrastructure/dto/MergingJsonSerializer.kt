package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Serializes the payload and copies every field of the serialized extras into the same JSON object.
 */
internal class MergingJsonSerializer : JsonSerializer<MergedPayload> {
    /**
     * Both parts must serialize to JSON objects, or asJsonObject throws. A key present in both
     * keeps the value from the extras, since add replaces it.
     */
    override fun serialize(src: MergedPayload, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val payload = context.serialize(src.payload).asJsonObject
        val extras = context.serialize(src.extras).asJsonObject

        // Copies in the extras' iteration order onto the payload object.
        for (entry in extras.entrySet()) {
            payload.add(entry.key, entry.value)
        }

        return payload
    }
}
