package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tag of the impression store. */
internal val Category.Companion.impressionRepository: Category get() = Category("IMPRESSION-REPO")
