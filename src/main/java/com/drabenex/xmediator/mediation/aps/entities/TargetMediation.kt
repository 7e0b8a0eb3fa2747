/*
 * The mediation targets ApsInitParams can select, with X3M as the fallback.
 */
package com.drabenex.xmediator.mediation.aps.entities

internal enum class TargetMediation {
    X3M,
    MAX,
    LEVELPLAY,
    ADMOB
}
