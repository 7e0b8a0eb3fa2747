/*
 * Single synchronous accessor that returns a non-null user id string.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Supplies the persistent user id sent in the X-User-Id header. */
interface UserIdProvider {
    fun getUserId(): String
}
