/*
 * Stores purchases in Room and builds per-sku reports over a date range, one session or all time,
 * all from one shared aggregate query. Rows still lacking a USD amount can be listed and later
 * updated by id.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Room DAO over purchases; reports group the selected rows by sku. */
@Dao
internal interface PurchaseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addPurchase(purchase: PurchaseEntity)

    /**
     * Both date bounds are inclusive; GROUP BY puts all rows with a null sku into a single group.
     */
    @Query("$PURCHASE_REPORT WHERE date >= :from AND date <= :to GROUP BY sku")
    suspend fun getReport(from: Long, to: Long): List<PurchaseStatsRow>

    @Query("$PURCHASE_REPORT WHERE session_id = :sessionId GROUP BY sku")
    suspend fun getReportForSession(sessionId: String): List<PurchaseStatsRow>

    @Query("$PURCHASE_REPORT GROUP BY sku")
    suspend fun getLifetimeReport(): List<PurchaseStatsRow>

    @Query("UPDATE purchases SET amount_usd = :amountInUsd WHERE id = :purchaseId")
    suspend fun updatePurchaseUsdAmount(purchaseId: String, amountInUsd: Double)

    @Query("SELECT * FROM purchases WHERE amount_usd IS NULL")
    suspend fun getPurchasesWithoutUsdAmount(): List<PurchaseEntity>
}

/**
 * Counts rows per sku and sums amount_usd. SQL SUM skips NULLs, and COALESCE turns an all-NULL
 * group into 0.0. NULL amounts are counted as unconfirmed. For example, rows of 2.0, 3.0 and NULL
 * give quantity 3, amount 5.0 and unconfirmedCount 1.
 */
private const val PURCHASE_REPORT = "SELECT sku, COUNT(*) AS quantity, COALESCE(SUM(amount_usd), 0.0) AS amount, " +
    "COUNT(*) - COUNT(amount_usd) AS unconfirmedCount FROM purchases"
