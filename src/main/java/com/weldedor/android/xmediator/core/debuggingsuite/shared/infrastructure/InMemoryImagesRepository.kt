/*
 * Gives OkHttpImageDownloader a concurrent map from url to bitmap. Saving the same url again
 * replaces the bitmap, and nothing is ever removed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/** Downloaded network images, keyed by url, kept for the life of the process. */
object InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, Bitmap>()

    fun find(url: String): Bitmap? = images[url]

    fun save(url: String, image: Bitmap) {
        images[url] = image
    }
}
