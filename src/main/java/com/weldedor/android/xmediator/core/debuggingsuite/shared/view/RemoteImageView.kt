/*
 * Shows a placeholder immediately, then fetches the url through the shared image downloader on the
 * main dispatcher. A single job is kept so that a newer url, or detaching from the window, cancels
 * the older load.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Image view that shows a placeholder until the image at the given url is downloaded. */
class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {
    private var job: Job? = null

    fun setImageUrl(url: String?) {
        // Cancelling first stops a slower, earlier download from later replacing the image for
        // this newer url.
        job?.cancel()
        setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
        if (url == null) return
        job = CoroutineScope(Dispatchers.Main).launch {
            DependencyContainer.imageDownloader.download(url)?.let(::setImageBitmap)
        }
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }
}

/** No image url is known for a network name here, so the view keeps the placeholder and is labelled with the name. */
fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    // Passing null cancels any earlier load and leaves only the placeholder.
    contentDescription = name
    setImageUrl(null)
}
