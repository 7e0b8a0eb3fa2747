/*
 * Keeps an insertion-ordered map from each ad object id to its ad type and placement id. Entries
 * are added and removed as ad objects come and go. The ad opportunity tracker reads the map to
 * find placements that have a loaded ad. Each change is logged at info, and the full map is then
 * logged at debug.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.domain.adprovider.adrepository.SessionParamsInitializer
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class LoadedAdObjectsRegistry(
    isAdRepositoryPlacement: SessionParamsInitializer,
) {
    /**
     * The map is public and mutable, so callers such as the tracker read its values directly.
     */
    val loadedAdObjects = LinkedHashMap<String, Pair<AdType, String>>()

    /**
     * If the id is not present, the map is left unchanged, but both log lines are still written.
     */
    fun removeAdObject(id: String) {
        XMediatorLogger.info(Category.loadedAdObjectsRegistry) { removingAdObjectMessage(id) }
        loadedAdObjects.remove(id)
        XMediatorLogger.debug(Category.loadedAdObjectsRegistry) { loadedAdObjectsSummary(this) }
    }

    /**
     * Adding an id that is already present replaces its ad type and placement id and keeps the
     * entry's original position in the order.
     */
    fun addAdObject(id: String, placementId: String, adType: AdType) {
        XMediatorLogger.info(Category.loadedAdObjectsRegistry) { addingLoadedAdObjectMessage(adType, placementId, id) }
        loadedAdObjects[id] = adType to placementId
        XMediatorLogger.debug(Category.loadedAdObjectsRegistry) { loadedAdObjectsMessage(this) }
    }

    private fun removingAdObjectMessage(id: String) = "Removing ad object: $id"

    private fun loadedAdObjectsSummary(registry: LoadedAdObjectsRegistry) = "Loaded ad objects: ${registry.loadedAdObjects}"

    private fun loadedAdObjectsMessage(registry: LoadedAdObjectsRegistry) = "Loaded ad objects: ${registry.loadedAdObjects}"

    private fun addingLoadedAdObjectMessage(
        adType: AdType,
        placementId: String,
        id: String
    ) = "Adding loaded ad object: $adType $placementId: $id"

}
