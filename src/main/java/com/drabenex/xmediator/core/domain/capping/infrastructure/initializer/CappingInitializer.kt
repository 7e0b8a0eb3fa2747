/*
 * Sets up capping from a received configuration. Every call saves the limits to the rule provider
 * and the init data to the impression tracker. Periodic metric snapshots are started only under
 * the condition below.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.initializer

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig
import com.drabenex.xmediator.core.domain.capping.infrastructure.SnapshotUpdater
import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionTracker
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class CappingInitializer(
        private val metricSnapshotScheduler: SnapshotUpdater,
        private val cappingSettingsRepository: RollingWindowLimitProvider,
        private val impressionEventService: ImpressionTracker
) : com.drabenex.xmediator.core.domain.capping.domain.initializer.CappingInitializer {

    override suspend fun initialize(configuration: CappingConfig) {
        cappingSettingsRepository.saveConfiguration(configuration)
        impressionEventService.saveInitialization(configuration.init)
        // Snapshots start only if the capping toggle is on and at least one rule exists. With the
        // toggle off or an empty rule list, the data is still stored but nothing is scheduled.
        if (XMediatorToggles.isCappingEnabled && configuration.rules.isNotEmpty()) {
            metricSnapshotScheduler.start(configuration.syncRate)
        }
    }
}
