/*
 * Checks integration on the background dispatcher. It first looks for the adapter id among the
 * provider's adapters, and only then tries to load each listed class.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.infrastructure.providers.AdaptersProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import kotlinx.coroutines.withContext

/** Integrated means the adapter is known to the adapters provider or one of its classes can be loaded. */
internal class ReflectionAdapterStatusMapperService(
    private val adaptersProvider: AdaptersProvider,
    private val coroutineDispatchers: CoroutineDispatchers,
) : AdapterStatusMapperService {
    override suspend fun isIntegrated(adapterInformation: AdapterInformation): Boolean =
        withContext(coroutineDispatchers.background) {
            // The || short-circuits, so no class loading happens when the id is already known. An
            // unknown id with an empty classnames list gives false. Any throwable from
            // Class.forName counts as not loadable.
            adaptersProvider.getAdapters().containsKey(adapterInformation.id) ||
                adapterInformation.classnames.any { classname -> runCatching { Class.forName(classname) }.isSuccess }
        }
}
