package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** Exponential retry: baseDelayMillis * multiplier^n, with n up to maxExponent. */
data class RetryConfig(
    val baseDelayMillis: Long,
    val maxExponent: Int,
    val multiplier: Int,
)
