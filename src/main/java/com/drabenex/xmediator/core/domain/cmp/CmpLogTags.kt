/*
 * Log category for CMP code.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

internal object CmpLogTags {
    val tag = Category("CMP")
}
