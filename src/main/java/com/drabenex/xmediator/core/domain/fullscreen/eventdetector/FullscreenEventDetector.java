/*
 * Member-less class that exposes one shared INSTANCE.
 */
package com.drabenex.xmediator.core.domain.fullscreen.eventdetector;

public final class FullscreenEventDetector {
    public static final FullscreenEventDetector INSTANCE = new FullscreenEventDetector();
}
