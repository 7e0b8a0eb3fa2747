/*
 * Helpers that turn thrown exceptions into values or defaults, time a block, and look up values.
 * handleRequest wraps a suspending request into an Either of HttpError or result, and the two
 * safeCall overloads swallow any throwable after logging it. Cast helpers, an enum reverse lookup
 * and extension properties on InternalLoadResult sit alongside them; those properties pull
 * network, mediation key and log details from its successful instances. The DTO-PARSE and
 * API-REQUEST categories are defined once here and exposed through Category.Companion.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID

private val dtoParseTag = Category("DTO-PARSE")
private val apiRequestTag = Category("API-REQUEST")

val Category.Companion.ApiRequest: Category
    get() = apiRequestTag

val Category.Companion.DtoParse: Category
    get() = dtoParseTag

/**
 * Any throwable from the request becomes an error value instead of propagating, so callers only
 * branch on the returned Either.
 */
suspend fun <T : Any?> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> {
    try {
        val response = retrofitRequest()
        return success(response)
    } catch (e: NullPointerException) {
        XMediatorLogger.error(Category.DtoParse) { "Parsing error: ${e.message}" }
        XMediatorLogger.debug(Category.DtoParse) { "Parsing error: ${e.message}. Stacktrace ${e.stackTrace.joinToString("|")}" }
        // A null exception message becomes an empty string in the error.
        return error(HttpError.Unexpected(e.message.orEmpty()))
    } catch (t: Throwable) {
        XMediatorLogger.error(Category.ApiRequest) { "Request failed: ${t::class.java.simpleName} - ${t.message}\n${t.stackTraceToString()}" }
        return error(
            when (t) {
                is SocketTimeoutException -> HttpError.SocketTimeout
                else -> HttpError.Unexpected(t.message.orEmpty())
            },
        )
    }
}

/**
 * Elapsed time is end minus start from the given provider, e.g. now() of 1000 then 1250 gives
 * Duration2.fromMillis(250). If block throws, no duration is returned.
 */
fun <T> measureTimeAndReturn(timeProvider: TimeProvider2, block: () -> T): Pair<Duration2, T> {
    val start = timeProvider.now()
    val result = block()
    val end = timeProvider.now()
    val time = Duration2.fromMillis(end - start)
    return Pair(time, result)
}

/**
 * Returns default whenever func throws. Being inline, func may use non-local returns and no lambda
 * object is created.
 */
inline fun <T : Any?> safeCall(
    default: T,
    func: () -> T,
): T {
    try {
        return func()
    } catch (e: Throwable) {
        XMediatorLogger.warning { "Unexpected error: ${e.message}" }
        XMediatorLogger.debug { e.stackTraceToString() }
        return default
    }
}

// Returns the result of [func], or Unit when it throws.
inline fun <T : Any?> safeCall(
    error: (Throwable) -> Unit = {},
    func: () -> T,
): Any? {
    // Unlike the default-taking overload, the result is typed Any?, so the caller gets either
    // func's value or Unit and must cast. The error callback runs before logging.
    try {
        return func()
    } catch (e: Throwable) {
        error(e)
        XMediatorLogger.warning { "Unexpected error: ${e.message}" }
        XMediatorLogger.debug { e.stackTraceToString() }
        return Unit
    }
}

inline fun <reified T : Any> Any.asTypeOrDefault(default: T): T {
    return if (this is T) this else default
}

inline fun <reified T : Any> Any.asTypeOrNull(): T? {
    return if (this is T) this else null
}

/**
 * Reverse lookup through a selector over the enum's constants: returns the first constant whose
 * selected value equals value, or null when none matches.
 */
inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().firstOrNull { this(it) == value }
}

/**
 * adNetwork and mediationKey go through findFirstSuccess, while networkName and subNetworkName
 * take the first Success in instances directly.
 */
val InternalLoadResult.adNetwork: String?
    get() = findFirstSuccess()?.resolvedNetwork()

val InternalLoadResult.mediationKey: MediationKey?
    get() = findFirstSuccess()?.information?.mediationKey

val InternalLoadResult.networkName: String?
    get() = instances.filterIsInstance<InstanceOutcome.Success>().firstOrNull()?.information?.name

val InternalLoadResult.subNetworkName: String?
    get() = instances.filterIsInstance<InstanceOutcome.Success>().firstOrNull()?.subNetwork

fun InternalLoadResult.successLogInfo(): String {
    // With no success, the log text is empty.
    val success = findFirstSuccess() ?: return ""
    return "mediation: ${success.mapping.mediation} - ad network: ${success.resolvedNetwork()} - iid: ${success.information?.id}"
}

/**
 * Keeps only the last hyphen-separated group, e.g. 123e4567-e89b-12d3-a456-426614174000 gives
 * 426614174000.
 */
fun UUID.short(): String {
    return toString().split("-").last()
}

val Category.Companion.apiRequest: Category
    /**
     * ApiRequest and apiRequest would both compile to a getApiRequest getter on
     * Category.Companion, so this one is renamed on the JVM to avoid a signature clash. Both
     * return the same category.
     */
    @JvmName("getApiRequestTag")
    get() = apiRequestTag

/**
 * One-line warning text with the exception's class and message. providerLoadDebug gives the full
 * stack trace instead.
 */
fun providerLoadWarning(throwable: Throwable): String =
    "Provider could not be loaded: ${throwable.javaClass.simpleName} - ${throwable.message}"

fun providerLoadDebug(throwable: Throwable): String = throwable.stackTraceToString()
