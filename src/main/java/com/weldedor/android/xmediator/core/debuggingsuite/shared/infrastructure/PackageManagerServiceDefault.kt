/*
 * Looks up a manifest meta-data value through PackageManager and returns it as a string.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.content.pm.PackageManager
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService

/** Reads application meta-data from the app manifest; any lookup failure gives null. */
class PackageManagerServiceDefault : PackageManagerService {
    override fun getAppInfoMetaDataFrom(context: Context, key: String): String? =
        runCatching {
            // Non-string meta-data, such as an integer or boolean, comes back through toString. A
            // missing key or missing meta-data gives null.
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.get(key)
                ?.toString()
        }.getOrNull()
}
