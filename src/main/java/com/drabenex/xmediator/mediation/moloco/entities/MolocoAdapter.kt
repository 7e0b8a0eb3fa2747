/*
 * Holds one mutable mediationInfo shared by the whole process; it starts as null.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.moloco.sdk.publisher.MediationInfo

/** Process-wide Moloco state: the mediation reported to the SDK, set on initialize. */
internal object MolocoAdapter {
    var mediationInfo: MediationInfo? = null
}
