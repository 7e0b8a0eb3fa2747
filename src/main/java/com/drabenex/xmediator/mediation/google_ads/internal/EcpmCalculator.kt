/*
 * Estimates an eCPM for Google ads by reading non-public fields of the SDK's ad and response
 * objects through reflection. Fixed-path methods walk a chain of field names to an inner object
 * whose "ae" field holds the price; the value of that object's "d" field divided by 1000 becomes
 * the eCPM, and its "a" and "b" codes become precision labels. estimateFromResponseInfo instead
 * searches the whole object graph for a "USD" string field. The path methods return null on a
 * disabled flag or on any exception, so callers must treat null as no estimate.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * fullscreenEnabled gates the interstitial and rewarded estimates, responseEnabled gates the graph
 * search, minimumPositiveEnabled lifts a zero price to 0.001, and useLongFieldSearch selects which
 * field the search reads as the price.
 */
internal class EcpmCalculator(
    val logger: AdLogger,
    private val minimumPositiveEnabled: Boolean,
    private val fullscreenEnabled: Boolean,
    private val responseEnabled: Boolean,
    private val useLongFieldSearch: Boolean
) {
    fun estimateInterstitial(ad: InterstitialAd?): EcpmEstimate? {
        if (!fullscreenEnabled) return null

        logger.debug { logFormatCalculation() }
        // Field path inside the SDK's ad object that leads to the list of responses
        val path = listOf("zzc", "zza", "a", "a", "i", "b", "a")
        return estimateFromListPath(ad, path)
    }

    fun estimateRewarded(ad: RewardedAd?): EcpmEstimate? {
        if (!fullscreenEnabled) return null

        logger.debug { logRewardedFormatCalculation() }
        // Field path inside the SDK's ad object that leads to the list of responses
        val path = listOf("zzb", "zza", "b", "i", "b", "a")
        return estimateFromListPath(ad, path)
    }

    fun estimateFromResponseInfo(info: ResponseInfo?): EcpmEstimate? {
        if (!responseEnabled) return null

        // Starts exhaustive search in ad response
        logger.debug { logExhaustiveCalculation() }
        // A fresh insertion-ordered set per call records visited objects, so cycles in the graph
        // end the walk instead of recursing forever.
        return searchPriceRecursive(info, linkedSetOf())
    }

    /**
     * Strategies 1 and 2 differ only in the last field of the path and run regardless of the
     * enable flags.
     */
    fun estimateWithStrategy1(info: ResponseInfo?): EcpmEstimate? {
        logger.debug { logStrategy1() }
        val path = listOf("zza", "zza", "h", "d")
        return estimateFromPath(info, path)
    }

    fun estimateWithStrategy2(info: ResponseInfo?): EcpmEstimate? {
        logger.debug { logStrategy2() }
        val path = listOf("zza", "zza", "h", "e")
        return estimateFromPath(info, path)
    }

    /**
     * Expects the path to end at an ArrayList and reads only its first element. Cast failures, an
     * empty list, missing fields and null values all throw Exception subclasses, which are caught
     * and turned into null after a debug log.
     */
    fun estimateFromListPath(root: Any?, path: List<String>): EcpmEstimate? {
        return try {
            var current: Any? = root
            for (field in path) {
                current = readField(current, field)
            }
            val list = current as ArrayList<*>
            current = list.first()
            current = readField(current, "ae")
            var ecpm = parseDObj(current)

            // Example: a "d" value of 0 gives 0.0, which becomes 0.001 when minimumPositiveEnabled
            // is set, so a zero price still counts as positive; 1500 gives 1.5 and is kept
            // unchanged.
            if (ecpm == 0.0f && minimumPositiveEnabled) {
                ecpm += 0.001f
            }
            EcpmEstimate(ecpm, readPrecisionLabels(current))
        } catch (e: Exception) {
            logger.debug { describeRewardedEcpmError(e) }
            null
        }
    }

    /**
     * Same steps as estimateFromListPath, but the path leads straight to the object holding "ae",
     * with no list in between.
     */
    fun estimateFromPath(info: ResponseInfo?, path: List<String>): EcpmEstimate? {
        return try {
            var current: Any? = info
            for (field in path) {
                current = readField(current, field)
            }
            current = readField(current, "ae")
            var ecpm = parseDObj(current)
            if (ecpm == 0.0f && minimumPositiveEnabled) {
                ecpm += 0.001f
            }

            EcpmEstimate(ecpm, readPrecisionLabels(current))
        } catch (e: Exception) {
            logger.debug { describeEcpmError(e) }
            null
        }
    }

    // Walks the object graph until it finds a "USD" currency field and reads the price stored beside it
    fun searchPriceRecursive(obj: Any?, visited: LinkedHashSet<Any>): EcpmEstimate? {
        if (obj == null) return null
        if (visited.contains(obj)) return null
        visited.add(obj)

        // Fields are scanned class by class up the superclass chain and depth first: each
        // non-primitive field is searched recursively as soon as it is met, so the first "USD"
        // reached in field order wins.
        var cls: Class<*>? = obj.javaClass
        while (cls != null && cls != Class::class.java) {
            for (field in cls.declaredFields) {
                field.isAccessible = true
                if (field.type == String::class.java) {
                    val value = field.get(obj)
                    if (value == "USD") {
                        // With useLongFieldSearch the price is the class's only primitive long
                        // field, and zero or several such fields return null from this level only,
                        // so the caller keeps scanning its remaining fields. Otherwise the field
                        // named "d" is read. Either way 2000 becomes 2.0.
                        if (useLongFieldSearch) {
                            val longField = cls.declaredFields.singleOrNull { it.type == Long::class.javaPrimitiveType } ?: return null
                            longField.isAccessible = true
                            val ecpm = (longField.get(obj).toString().toFloat() / 1000f)
                            return EcpmEstimate(ecpm, readPrecisionLabels(obj))
                        } else {
                            val dField = cls.getDeclaredField("d")
                            dField.isAccessible = true
                            val ecpm = dField.get(obj).toString().toFloat() / 1000f
                            return EcpmEstimate(ecpm, readPrecisionLabels(obj))
                        }
                    }
                }
                if (!field.type.isPrimitive) {
                    val child = field.get(obj)
                    val result = searchPriceRecursive(child, visited)
                    if (result != null) return result
                }
            }
            cls = cls.superclass
        }

        // Maps and collections are also walked through their values or items after their fields,
        // so prices held inside containers are reached as well.
        if (obj is Map<*, *>) {
            for (value in obj.values) {
                val nested = searchPriceRecursive(value, visited)
                if (nested != null) return nested
            }
        } else if (obj is Collection<*>) {
            for (item in obj) {
                val nested = searchPriceRecursive(item, visited)
                if (nested != null) return nested
            }
        }

        return null
    }

    companion object {
        /**
         * Goes through the string form of "d", so a numeric value or a numeric string both parse;
         * 1500 gives 1.5.
         */
        private fun parseDObj(current: Any): Float =
            readField(current, "d").toString().toFloat() / 1000f

        /**
         * Looks in the object's own class, then only in its direct superclass; a missing field
         * there, a null object or a null field value throws, and the calling estimate method
         * catches it.
         */
        private fun readField(obj: Any?, fieldName: String): Any {
            val field = try {
                obj!!.javaClass.getDeclaredField(fieldName)
            } catch (ex: NoSuchFieldException) {
                obj!!.javaClass.superclass!!.getDeclaredField(fieldName)
            }

            return field.apply { isAccessible = true }.get(obj)!!
        }

        /**
         * Codes outside 1 to 3 map to "unknown", and any failure, including a missing field,
         * yields an empty list instead of failing the whole estimate.
         */
        private fun readPrecisionLabels(current: Any): List<String> {
            return try {
                val aCode = readField(current, "a").toString().toInt()
                val aLabel = when (aCode) {
                    1 -> "estimated"
                    2 -> "provided"
                    3 -> "precise"
                    else -> "unknown"
                }
                val bCode = readField(current, "b").toString().toInt()
                val bLabel = when (bCode) {
                    1 -> "estimated"
                    2 -> "provided"
                    3 -> "precise"
                    else -> "unknown"
                }
                listOf(aLabel, bLabel)
            } catch (_: Throwable) {
                emptyList()
            }
        }


        private fun logFormatCalculation() = "Using format calculation..."

        private fun describeEcpmError(e: Exception) = "Could not estimate ecpm. Error: ${e.message}"

        private fun logRewardedFormatCalculation() = "Using format calculation..."

        private fun describeRewardedEcpmError(e: Exception) = "Could not estimate ecpm. Error: ${e.message}"

        private fun logExhaustiveCalculation() = "Using exhaustive calculation..."

        private fun logStrategy1() = "Using strategy 1..."

        private fun logStrategy2() = "Using strategy 2..."

    }
}
