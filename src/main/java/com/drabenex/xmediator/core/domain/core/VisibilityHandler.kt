/*
 * Maps app foreground and background changes onto a ResumableTimer. It is a suspend function
 * value, so it can be passed wherever a visibility callback is expected.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibility

/** Pauses the timer while the app is in the background and resumes it back in the foreground. */
internal class VisibilityHandler(private val timer: ResumableTimer) : suspend (AppVisibility) -> Unit {
    override suspend fun invoke(visibility: AppVisibility) {
        when (visibility) {
            AppVisibility.Foreground -> timer.resume()
            AppVisibility.Background -> timer.pause()
        }
    }
}
