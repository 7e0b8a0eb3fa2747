/*
 * Models the outcome of SDK initialization. Success carries a session id, while each Error case is
 * a singleton with a fixed numeric code and message, so callers can match on the type or read
 * errorCode.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class InitResult {
    public data class Success(
        val sessionId: String
    ) : InitResult()

    public sealed class Error : InitResult() {
        public abstract val errorCode: Int
        public abstract val message: String

        /**
         * Codes run 1 to 3 across the three error objects.
         */
        public object RequestFailed : Error() {
            override val errorCode: Int = 1
            override val message: String = "Initialization request failed."
        }

        public object ReInit : Error() {
            override val errorCode: Int = 2
            override val message: String = "SDK already initialized."
        }

        public object AppDisabled : Error() {
            override val errorCode: Int = 3
            override val message: String = "Application disabled."
        }
    }
}
