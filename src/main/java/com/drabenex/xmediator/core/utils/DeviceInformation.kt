/*
 * Hashes the device's ANDROID_ID with MD5 and formats it as 32 upper-case hex characters, computed
 * anew on every read.
 */
package com.drabenex.xmediator.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

/** Device identity as ad networks expect it for test devices (upper-case MD5 of ANDROID_ID). */
class DeviceInformation(private val context: Context) {

    val deviceId: String
        @SuppressLint("HardwareIds")
        get() {
            // A missing ANDROID_ID is hashed as empty input instead of failing.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            // Each byte prints as two hex digits, negative bytes included: -1 becomes ff.
            return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
                .joinToString("") { "%02x".format(it) }
                .uppercase(Locale.ENGLISH)
        }
}
