/*
 * Holds the logging tag built by Category from the banner debug label.
 */
package com.drabenex.xmediator.core.domain.banner;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class BannerLog {
    public static final String TAG = Category.constructor_impl("BANNER-DEBUG");
}
