package com.drabenex.android.xmediator.unityproxy.dto

data class InitResultDto(
    val result: Int,
    val sessionId: String?,
    val message: String?
) {
    companion object {
        /**
         * Result codes are plain ints. RESULT_RE_INIT and RESULT_APP_DISABLED share the value 2,
         * so comparing against the code alone cannot tell them apart.
         */
        const val RESULT_SUCCESS = 0
        const val RESULT_REQUEST_FAILED = 1
        const val RESULT_RE_INIT = 2
        const val RESULT_APP_DISABLED = 2
    }
}
