/*
 * Converts custom properties between the core CustomProperties and a DTO that keeps one map per
 * value type. toCustomProperties feeds each typed map into the builder, and from goes the other
 * way, sorting each entry into a map by its runtime type. The static put helpers let Java callers
 * fill those maps one entry at a time before constructing the DTO.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class CustomPropertiesDto(
    val intProperties: Map<String, Int>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>
) {

    fun toCustomProperties(): CustomProperties = buildCustomProperties {
        intProperties.forEach { addInt(it.key, it.value) }
        floatProperties.forEach { addFloat(it.key, it.value) }
        doubleProperties.forEach { addDouble(it.key, it.value) }
        stringProperties.forEach { addString(it.key, it.value) }
        boolProperties.forEach { addBoolean(it.key, it.value) }
        // Arrays become sets here, so duplicate entries collapse: ["a", "a", "b"] is stored as
        // {"a", "b"}.
        stringSetProperties.forEach { addStringSet(it.key, it.value.toSet()) }
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        fun from(customProperties: CustomProperties): CustomPropertiesDto {
            val intMap = mutableMapOf<String, Int>()
            val floatMap = mutableMapOf<String, Float>()
            val doubleMap = mutableMapOf<String, Double>()
            val stringMap = mutableMapOf<String, String>()
            val boolMap = mutableMapOf<String, Boolean>()
            val stringSetMap = mutableMapOf<String, Array<String>>()

            for (entry in customProperties.all.entries) {
                // Each value lands in the map of its boxed runtime type with no numeric widening:
                // an Int 3 goes to intMap and a Double 3.0 goes to doubleMap.
                when (val value = entry.value) {
                    is Int -> intMap[entry.key] = value as Int
                    is Float -> floatMap[entry.key] = value as Float
                    is Double -> doubleMap[entry.key] = value as Double
                    is String -> stringMap[entry.key] = value as String
                    is Boolean -> boolMap[entry.key] = value as Boolean
                    is Set<*> -> stringSetMap[entry.key] = (value as Set<String>).toTypedArray()
                    else -> XMediatorLogger.warning(Category("UNITY-PROXY")) {
                        "CustomPropertiesDto.from: Unknown type for value: ${entry.value}"
                    }
                }
            }

            return CustomPropertiesDto(
                intMap,
                floatMap,
                doubleMap,
                stringMap,
                boolMap,
                stringSetMap
            )
        }

        @JvmStatic
        fun putInt(map: MutableMap<String, Int>, key: String, value: Int) = map.set(key, value)

        @JvmStatic
        fun putFloat(map: MutableMap<String, Float>, key: String, value: Float) = map.set(key, value)

        @JvmStatic
        fun putDouble(map: MutableMap<String, Double>, key: String, value: Double) = map.set(key, value)

        @JvmStatic
        fun putString(map: MutableMap<String, String>, key: String, value: String) = map.set(key, value)

        @JvmStatic
        fun putBoolean(map: MutableMap<String, Boolean>, key: String, value: Boolean) = map.set(key, value)

        @JvmStatic
        fun putStringSet(map: MutableMap<String, Array<String>>, key: String, value: Array<String>) = map.set(key, value)
    }
}
