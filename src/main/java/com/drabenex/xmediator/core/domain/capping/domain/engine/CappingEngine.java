/*
 * Contract that evaluates an ad type and placement name into a capping decision.
 */
package com.drabenex.xmediator.core.domain.capping.domain.engine;

import com.drabenex.xmediator.core.domain.capping.domain.entities.Decision;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public interface CappingEngine {
    Decision evaluate(AdType adType, String placement);
}
