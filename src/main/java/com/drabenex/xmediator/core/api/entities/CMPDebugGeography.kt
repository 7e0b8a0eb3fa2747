package com.drabenex.xmediator.core.api.entities

/**
 * Used for debug purposes to simulate device location.
 */
public sealed class CMPDebugGeography private constructor(
    public val value: Int
) {

    /**
     * Geography debugging is disabled
     */
    public object Disabled : CMPDebugGeography(0)

    /**
     * Debug EEA
     */
    public object EEA : CMPDebugGeography(1)

    /**
     * Debug OTHER
     * @deprecated - Use [Other]
     */
    @Deprecated("Use Other")
    public object NotEEA : CMPDebugGeography(2)

    /**
     * Debug a Regulated US state
     */
    public object RegulatedUSState : CMPDebugGeography(3)

    /**
     * Debug OTHER
     */
    public object Other : CMPDebugGeography(4)

    public companion object {
        /**
         * Maps an int back to a geography. Both 2 and 4 give Other, so the deprecated NotEEA is
         * never returned and its value does not survive a round trip. Any unknown value, such as 0
         * or -1, gives Disabled.
         */
        public fun from(value: Int): CMPDebugGeography = when (value) {
            1 -> EEA
            2, 4 -> Other
            3 -> RegulatedUSState
            else -> Disabled
        }
    }
}
