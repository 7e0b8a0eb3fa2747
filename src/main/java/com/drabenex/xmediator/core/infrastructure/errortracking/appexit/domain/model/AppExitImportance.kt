/*
 * The constants carry no numeric values, so name and ordinal are all they hold. UNKNOWN names no
 * importance level.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.model

/** Process importance at exit, mirroring ActivityManager.RunningAppProcessInfo importance levels. */
enum class AppExitImportance {
    CACHED, CANT_SAVE_STATE, FOREGROUND, FOREGROUND_SERVICE, GONE, PERCEPTIBLE, SERVICE, TOP_SLEEPING, VISIBLE, UNKNOWN
}
