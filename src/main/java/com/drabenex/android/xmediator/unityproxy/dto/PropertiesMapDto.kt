/*
 * Splits a loosely typed extras map into seven maps, one for each supported value kind, so each
 * value can be read without a runtime type check. from walks the entries once and routes each
 * value by its runtime type, turning sets and lists into string arrays. Values of any other kind
 * are dropped after a warning, so the result can hold fewer keys than the input.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

data class PropertiesMapDto(
    val intProperties: Map<String, Int>,
    val longProperties: Map<String, Long>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>
) {
    companion object {
        /**
         * Each input key lands in at most one output map, and an empty input yields seven empty
         * maps.
         */
        internal fun from(extras: Map<String, Any>): PropertiesMapDto {
            val intProperties = mutableMapOf<String, Int>()
            val longProperties = mutableMapOf<String, Long>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()
            for (item in extras) {
                // Routing uses the boxed runtime type with no widening: for {"a" to 1, "b" to 2L},
                // a goes only to intProperties and b only to longProperties.
                when (val value = item.value) {
                    is Int -> intProperties[item.key] = value
                    is Long -> longProperties[item.key] = value
                    is Float -> floatProperties[item.key] = value
                    is Double -> doubleProperties[item.key] = value
                    is String -> stringProperties[item.key] = value
                    is Boolean -> boolProperties[item.key] = value

                    // Only String elements are kept
                    is Set<*> -> {
                        // Elements that are not strings are discarded, so setOf("x", 3) becomes
                        // ["x"].
                        val set = value.filterIsInstance<String>().toTypedArray()
                        stringSetProperties[item.key] = set
                        // A set that is empty, or holds no strings, still stores an empty array
                        // under its key; the warning only records this.
                        if (set.isEmpty()) {
                            XMediatorLogger.warning(Category("UNITY-PROXY")) {
                                "PropertiesMapDto.from: Will return empty array for set key: ${item.key}, value: ${item.value}"
                            }
                        }
                    }

                    // Only String elements are kept
                    is List<*> -> {
                        val list = value.filterIsInstance<String>().toTypedArray()
                        // Lists share the set output map, and their duplicates survive:
                        // listOf("a", "a") stores ["a", "a"].
                        stringSetProperties[item.key] = list
                        if (list.isEmpty()) {
                            XMediatorLogger.warning(Category("UNITY-PROXY")) {
                                "PropertiesMapDto.from: Will return empty array for list key: ${item.key}, value: ${item.value}"
                            }
                        }
                    }

                    else -> XMediatorLogger.warning(Category("UNITY-PROXY")) { "PropertiesMapDto.from: Unknown type for value: ${item.value}" }
                }
            }

            return PropertiesMapDto(
                intProperties,
                longProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }
    }
}
