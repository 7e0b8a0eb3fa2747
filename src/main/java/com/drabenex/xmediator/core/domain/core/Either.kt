/*
 * Models success or failure as a value, so steps chain without exceptions. map and flatMap pass an
 * Error through untouched and run their transform only on a Success. onSuccess adds a side effect,
 * onError forces an early exit, and eitherNet folds both sides into one result.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * Result of an operation: either an Error holding the failure or a Success holding the value.
 */
sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()

    data class Success<out V>(val value: V) : Either<Nothing, V>()

    /**
     * An Error is returned as is, because Either<E, Nothing> fits any value type.
     */
    fun <T> map(transform: (V) -> T): Either<E, T> = when (this) {
        is Error -> this
        is Success -> Success(transform(value))
    }

    /**
     * Returns the same instance, so further calls can be chained after the side effect.
     */
    inline fun onSuccess(block: (V) -> Unit): Either<E, V> {
        if (this is Success) block(value)
        return this
    }

    /**
     * For early exits: block must leave the caller (return or throw), so what follows sees the value.
     */
    inline fun onError(block: (E) -> Nothing): Success<V> = when (this) {
        is Error -> block(error)
        is Success -> this
    }
}

/** The JVM names keep these apart from the extension forms below, which have the same signature. */
@JvmName("successOf")
fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

@JvmName("errorOf")
fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

fun <V> V.success(): Either<Nothing, V> = Either.Success(this)

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

/**
 * Unlike map, the transform may itself fail. Success(2) with a transform that returns Error(x)
 * gives Error(x).
 */
inline fun <E, V, T> Either<E, V>.flatMap(transform: (V) -> Either<E, T>): Either<E, T> = when (this) {
    is Either.Error -> this
    is Either.Success -> transform(value)
}

inline fun <E, V, T> Either<E, V>.eitherNet(fnError: (E) -> T, fnSuccess: (V) -> T): T = when (this) {
    is Either.Error -> fnError(error)
    is Either.Success -> fnSuccess(value)
}

fun Either<*, *>.isSuccess(): Boolean = this is Either.Success

/** The value of a Success, or null for an Error. */
fun <V> Either<*, V>.getValue(): V? = (this as? Either.Success)?.value
