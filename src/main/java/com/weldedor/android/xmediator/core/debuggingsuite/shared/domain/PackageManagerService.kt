/*
 * Abstracts reading one string value from the app manifest's meta-data.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.content.Context

interface PackageManagerService {
    /** Null when the app manifest has no meta-data with this key. */
    fun getAppInfoMetaDataFrom(context: Context, key: String): String?
}
