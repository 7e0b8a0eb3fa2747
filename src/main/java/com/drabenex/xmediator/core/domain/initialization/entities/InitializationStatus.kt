/*
 * Enumerates the initialization states. NOT_ATTEMPTED covers the time before any attempt.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

/** Where the SDK's initialization stands. */
enum class InitializationStatus {
    NOT_ATTEMPTED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
