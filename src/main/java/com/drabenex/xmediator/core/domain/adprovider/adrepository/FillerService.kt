/*
 * startFiller takes the whole fill configuration, while the other two suspend methods take only a
 * string request.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdFillRequest

/** Keeps a cache filled: started with the fill request, told when a placement is wanted or no longer. */
internal interface FillerService {
    suspend fun startFiller(request: AdFillRequest)

    suspend fun onLoadRequested(request: String)

    suspend fun onLoadCancelled(request: String)
}
