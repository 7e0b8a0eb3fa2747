/*
 * Collects typed key-value pairs through a builder into an immutable map; buildCustomProperties
 * runs a configuration block on a fresh builder and builds the result.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Key-value properties the app attaches to a load; they are sent with the waterfall request.
 */
data class CustomProperties(val all: Map<String, Any> = emptyMap()) {

    /** A repeated key keeps the last value added. */
    class Builder {
        /**
         * All add methods share this map, so keys of different types overwrite one another:
         * addInt("a", 1) followed by addString("a", "x") leaves "x".
         */
        private val properties = mutableMapOf<String, Any>()

        fun addInt(key: String, value: Int) = apply { properties[key] = value }

        fun addFloat(key: String, value: Float) = apply { properties[key] = value }

        fun addDouble(key: String, value: Double) = apply { properties[key] = value }

        fun addString(key: String, value: String) = apply { properties[key] = value }

        fun addBoolean(key: String, value: Boolean) = apply { properties[key] = value }

        fun addStringSet(key: String, value: Set<String>) = apply { properties[key] = value }

        /**
         * toMap copies the entries, so further adds to the same builder do not change an instance
         * already built.
         */
        fun build() = CustomProperties(properties.toMap())
    }
}

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties =
    CustomProperties.Builder().apply(block).build()
