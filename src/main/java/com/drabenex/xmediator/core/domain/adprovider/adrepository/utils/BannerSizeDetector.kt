/*
 * Chooses the banner size from the device configuration each time it is asked.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import android.app.Application
import com.drabenex.xmediator.core.api.Banner

/** Picks the banner size the device shows: Tablet from a 600dp smallest width, Phone below. */
class BannerSizeDetector(private val application: Application) {
    /**
     * Not cached, and the check is inclusive: a smallest width of exactly 600 gives Tablet and 599
     * gives Phone.
     */
    fun getSize(): Banner.Size =
        if (application.resources.configuration.smallestScreenWidthDp >= 600) Banner.Size.Tablet else Banner.Size.Phone
}
