/*
 * Typed CMP failures that carry the platform's code and message.
 */
package com.drabenex.xmediator.core.domain.cmp

/** Failures reported by a CMP provider, with the platform's code and message. */
sealed class CMPError(val code: Int, val message: String?) {
    /**
     * For example, code 3 with a null message gives "3 - null".
     */
    val reason: String get() = "$code - $message"

    class ShowPrivacyFormFailed(code: Int, message: String?) : CMPError(code, message)
    class RequirementsUpdateFailed(code: Int, message: String?) : CMPError(code, message)
}
