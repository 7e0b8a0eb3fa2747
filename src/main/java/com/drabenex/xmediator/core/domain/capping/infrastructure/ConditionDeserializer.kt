/*
 * A Gson deserializer that turns a condition JSON object into a ConditionDto only when its "type"
 * field equals "default", ignoring case. Any other or absent type yields null, and
 * CappingMapper.parseConditions then rejects the rule that contains it.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.ConditionDto
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ConditionDeserializer(private val gson: Gson) :
    JsonDeserializer<ConditionDto?> {
    companion object {
        private const val SUPPORTED_CONDITION_TYPE = "default"
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): ConditionDto? {
        // asJsonObject throws if the element is an array or a primitive rather than an object.
        val jsonObject = json.asJsonObject

        val typeElement = jsonObject.get("type")
        // A missing "type" field leaves typeValue null, which falls to the else branch.
        val typeValue = typeElement?.asString?.lowercase()

        return when (typeValue) {
            SUPPORTED_CONDITION_TYPE -> gson.fromJson(jsonObject, ConditionDto::class.java)
            else -> {
                XMediatorLogger.debug(tag = CappingLogTags.TAG) {
                    "Unknown condition type: $typeValue, skipping condition"
                }
                null
            }
        }
    }
}
