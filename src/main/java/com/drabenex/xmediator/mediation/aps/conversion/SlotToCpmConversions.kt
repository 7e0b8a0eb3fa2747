/*
 * Maps a numeric slot to a CPM price for banner, interstitial and video ads, each with its own
 * table of tiers. Each tier adds a fixed step per slot past the tier's offset to a base price. The
 * top of one tier always equals the base of the next, so prices rise like a staircase. Slots
 * outside every tier give null.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal

private val oneHundred: BigDecimal = BigDecimal.valueOf(100)
private val fiveCents = "0.05".toBigDecimal()
private val tenCents = "0.10".toBigDecimal()
private val twentyFiveCents = "0.25".toBigDecimal()
private val fiftyCents = "0.50".toBigDecimal()
private val oneDollar = "1.00".toBigDecimal()

/**
 * These are lazy, so the scaled values are built on first use. setCpmScale gives them two
 * decimals, like the string constants.
 */
private val threeDollars: BigDecimal by lazy { BigDecimal.valueOf(3).setCpmScale() }
private val fiveDollars: BigDecimal by lazy { BigDecimal.valueOf(5).setCpmScale() }
private val eightDollars: BigDecimal by lazy { BigDecimal.valueOf(8).setCpmScale() }
private val tenDollars: BigDecimal by lazy { BigDecimal.valueOf(10).setCpmScale() }
private val twentyDollars: BigDecimal by lazy { BigDecimal.valueOf(20).setCpmScale() }
private val thirtyDollars: BigDecimal by lazy { BigDecimal.valueOf(30).setCpmScale() }
private val thirtyFiveDollars: BigDecimal by lazy { BigDecimal.valueOf(35).setCpmScale() }

internal fun Long.bannerSlotToCpm(): BigDecimal? {
    return when (this) {
        in 1..300 -> {
            // Here the slot counts cents: 150 becomes 150.00, and dividing by 100 while keeping
            // scale 2 gives 1.50. Slot 300 gives 3.00.
            BigDecimal.valueOf(this)
                .setCpmScale()
                .let {
                    it.divide(oneHundred, it.scale())
                }
        }

        in 301..400 -> {
            threeDollars.add(fiveCents.buildIncrement(offset = 300, slot = this))
        }

        in 401..424 -> {
            eightDollars.add(fiftyCents.buildIncrement(offset = 400, slot = this))
        }

        in 425..439 -> {
            // Slot 425 gives 21.00 and slot 439 gives 35.00.
            twentyDollars.add(oneDollar.buildIncrement(offset = 424, slot = this))
        }

        else -> null
    }
}

// Step price times the number of slots past the start of the tier.
private fun BigDecimal.buildIncrement(offset: Int, slot: Long) =
    multiply(slot.minus(offset).toBigDecimal())

internal fun Long.interstitialSlotToCpm(): BigDecimal? {
    // Offset 1 makes slot 1 cost exactly 0.05 and slot 100 cost 5.00. Slot 101 then gives 5.10 and
    // slot 245 gives 60.00.
    return when (this) {
        in 1..100 -> fiveCents.add(fiveCents.buildIncrement(offset = 1, slot = this))

        in 101..150 -> fiveDollars.add(tenCents.buildIncrement(offset = 100, slot = this))

        in 151..190 -> tenDollars.add(twentyFiveCents.buildIncrement(offset = 150, slot = this))

        in 191..220 -> twentyDollars.add(fiftyCents.buildIncrement(offset = 190, slot = this))

        in 221..245 -> thirtyFiveDollars.add(oneDollar.buildIncrement(offset = 220, slot = this))

        else -> null
    }
}

internal fun Long.videoSlotToCpm(): BigDecimal? {
    // Slot 1 gives 0.25, slot 80 gives 20.00, slot 81 gives 20.50 and slot 130 gives 60.00.
    return when (this) {
        in 1..80 -> twentyFiveCents.add(twentyFiveCents.buildIncrement(offset = 1, slot = this))

        in 81..100 -> twentyDollars.add(fiftyCents.buildIncrement(offset = 80, slot = this))

        in 101..130 -> thirtyDollars.add(oneDollar.buildIncrement(offset = 100, slot = this))

        else -> null
    }
}
