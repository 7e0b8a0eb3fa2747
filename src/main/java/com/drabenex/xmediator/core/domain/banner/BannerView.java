/*
 * Contract for the container view that hosts an attached banner view, exposes its visibility
 * renderer and can be destroyed.
 */
package com.drabenex.xmediator.core.domain.banner;

import android.view.View;
import android.view.ViewGroup;

public interface BannerView {

    ViewGroup getView();
    BannerVisibilityView getRenderer();
    void attach(View bannerView);
    void destroy();
}
