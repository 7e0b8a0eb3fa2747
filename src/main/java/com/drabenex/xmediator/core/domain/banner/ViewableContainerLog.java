/*
 * Holds the logging tag built by Category from the viewable-container label.
 */
package com.drabenex.xmediator.core.domain.banner;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class ViewableContainerLog {
    public static final String TAG = Category.constructor_impl("VIEWABLE-CONTAINER");
}
