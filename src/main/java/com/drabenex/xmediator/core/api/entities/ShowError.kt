/*
 * Models each reason showing an ad can fail as a sealed hierarchy. Every case builds its own
 * message, and toString always returns that message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
    ) : ShowError() {

        override val message: String
            get() {
                // Each part is appended only when it is non-null. For example, adapterCode 3 with
                // a null errorName gives "Show failed. Adapter code 3.", and with both null the
                // text is just "Show failed."
                val builder = StringBuilder("Show failed.")
                adapterCode?.let {
                    builder.append(" Adapter code $it.")
                }
                errorName?.let {
                    builder.append(" Adapter error name $it.")
                }
                return builder.toString()
            }
    }

    object NotRequested : ShowError() {
        override val message: String
            get() = "Not requested."
    }

    object Loading : ShowError() {
        override val message: String
            get() = "Is loading."
    }

    object AlreadyUsed : ShowError() {
        override val message: String
            get() = "Already used."
    }

    object NoLongerAvailable : ShowError() {
        override val message: String
            get() = "No longer available."
    }

    data class Capped(val ruleId: String) : ShowError() {
        override val message: String
            get() = "Capped. Rule: $ruleId"
    }

    abstract val message: String

    /**
     * Being final stops the data-class subclasses from generating their own toString, so they
     * print message too.
     */
    final override fun toString(): String {
        return message
    }
}
