/*
 * Returns the cached bitmap when one exists. Otherwise it fetches the url with OkHttp on the IO
 * dispatcher, decodes the body, and caches only a successful decode.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads images once and serves later requests for the same url from the repository. */
class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val imagesRepository: InMemoryImagesRepository,
) {
    /** Null when the download or the decoding fails. */
    suspend fun download(url: String): Bitmap? =
        imagesRepository.find(url) ?: withContext(Dispatchers.IO) {
            // runCatching turns a malformed url, a network error or a decoding failure into null.
            // Null results are not cached, so the next call for that url tries again.
            runCatching {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.byteStream()?.let(BitmapFactory::decodeStream)
                }
            }.getOrNull()?.also { imagesRepository.save(url, it) }
        }
}
