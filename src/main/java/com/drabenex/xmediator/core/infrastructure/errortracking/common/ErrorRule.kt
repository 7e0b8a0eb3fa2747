/*
 * matches walks the throwable and then each cause in turn. It succeeds on the first stack frame
 * whose class name starts with one of the packages, using a plain prefix test.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

/** Attributes an error to an SDK component when its stack trace passes through one of the component's packages. */
internal class ErrorRule(val component: String, private val packages: List<String>) {

    fun matches(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { error ->
            error.stackTrace.any { frame -> packages.any { frame.className.startsWith(it) } }
        }

    companion object {
        /**
         * Order matters because callers take the first match. An error that passes through both
         * core and adapter packages is attributed to core.
         */
        val rules = listOf(
            ErrorRule("core", listOf("com.drabenex.xmediator.core", "com.weldedor.android.xmediator")),
            ErrorRule("adapter", listOf("com.drabenex.xmediator.mediation")),
        )
    }
}
