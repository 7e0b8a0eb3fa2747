/*
 * Reads the digits after a per-format prefix in a tag string as a slot number, or gives null when
 * no prefix matches.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import kotlin.text.Regex

private val interstitialRegex = "mFSp(\\d+)".toRegex()
private val videoRegex = "mVp(\\d+)".toRegex()
private val bannerRegex = "[m|o]320x50p(\\d+)".toRegex()

internal fun String.bannerTagToSlot() = bannerRegex.findSlot(this)

/**
 * Takes capture group 1 of the first match. A digit run too long for a Long makes toLong throw.
 */
private fun Regex.findSlot(value: String): Long? {
    return find(value)
        ?.destructured
        ?.match
        ?.groupValues
        ?.get(1)
        ?.toLong()
}

internal fun String.interstitialTagToSlot() = interstitialRegex.findSlot(this)

internal fun String.videoTagToSlot() = videoRegex.findSlot(this)
