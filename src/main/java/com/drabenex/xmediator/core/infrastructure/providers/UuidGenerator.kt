/*
 * Provides random ids behind an interface. The default draws a random UUID in its 36-character
 * text form.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

/** Source of unique ids; injected so tests can fix them. */
interface UuidProvider {
    fun generate(): String
}

class UuidGenerator : UuidProvider {
    override fun generate(): String = UUID.randomUUID().toString()
}

/**
 * Aliases the interface, not the UuidGenerator class.
 */
typealias UuidGenerator2 = UuidProvider
