/*
 * Defines the Room database that keeps session stats, purchases and impressions in one SQLite
 * file. It is built through a factory that attaches a logging callback and the upgrade migrations,
 * and callers take the three DAOs from the built instance. On a fresh install Room creates every
 * table from the entity classes and fires onCreate, and no migration runs. On an older file Room
 * chains the migrations from the stored version up to 5, so a version 2 file runs 2→3, then 3→4,
 * then 4→5, in that order.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionDao
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseDao
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity
import com.drabenex.xmediator.core.domain.segmentation.stats.sessionStats
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Raising this version needs a Migration in the array below whose end version matches it, because
 * the builder registers only those migrations as upgrade paths.
 */
@Database(
    entities = [SessionStatsEntity::class, PurchaseEntity::class, ImpressionEntity::class],
    version = 5,
    exportSchema = false
)
internal abstract class SessionStatsDatabase : RoomDatabase() {

    /**
     * Room generates the implementations of these three abstract accessors when it builds the
     * database.
     */
    abstract fun sessionStatsDao(): SessionStatsDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun impressionDao(): ImpressionDao

    /**
     * Only writes debug log lines for lifecycle events and never reads or changes the database it
     * is handed.
     */
    private class LoggingCallback : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { "Created database" }
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { "Opened database" }
        }

        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { "Destructive migration was triggered" }
        }
    }

    companion object {
        /**
         * One instance is shared by every database the factory builds, which works because the
         * callback holds no state.
         */
        private val loggingCallback = LoggingCallback()

        internal object SessionStatsDatabaseFactory {
            // Uses the application context so the database holds no shorter-lived context. Each
            // call builds a separate instance over the same file name.
            fun create(context: Application): SessionStatsDatabase =
                Room.databaseBuilder(
                    context.applicationContext,
                    SessionStatsDatabase::class.java,
                    "session_stats_database"
                )
                    .addCallback(loggingCallback)
                    .addMigrations(*migrations)
                    .build()
        }

        /**
         * Each entry moves the schema up by exactly one version, and together they cover 1 to 5
         * without a gap. Room picks the chain by these start and end numbers, not by their order
         * in the array.
         */
        private val migrations = arrayOf(
            object : Migration(1, 2) {
                // Adds the purchases table and an index on its date column. IF NOT EXISTS lets the
                // step finish without error if the table is already present.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS purchases(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            amount REAL NOT NULL,
                            currency TEXT NOT NULL,
                            amount_usd REAL,
                            sku TEXT,
                            name TEXT,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)"
                    )
                }
            },
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Adds the impressions table with its own date index, in the same pattern as
                    // the purchases step.
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS impressions(
                            id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)"
                    )
                }
            },
            object : Migration(3, 4) {
                // Rebuilds impressions so that session_id becomes the second column. Rows that
                // existed before the upgrade are copied with session_id set to the empty string,
                // which keeps the NOT NULL rule. The index has to be created again because SQLite
                // drops a table's indexes together with the table.
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Create new table with session_id column, defaulting to an empty string
                    database.execSQL(
                        """
                        CREATE TABLE impressions_new(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL DEFAULT '',
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )

                    // Copy data from old table
                    database.execSQL(
                        """
                        INSERT INTO impressions_new (id, session_id, date, placement_id, ad_type, ecpm, ad_space, duration)
                        SELECT id, '' as session_id, date, placement_id, ad_type, ecpm, ad_space, duration
                        FROM impressions
                        """.trimIndent()
                    )

                    // Drop old table
                    database.execSQL("DROP TABLE impressions")

                    // Rename new table to old name
                    database.execSQL("ALTER TABLE impressions_new RENAME TO impressions")

                    // Create index
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)"
                    )
                }
            },
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // SQLite accepts a new NOT NULL column only with a non-null default, so
                    // existing session rows get 0 and 0.0, the same values the entity uses as its
                    // defaults.
                    database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN nat_imps INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN sum_nat_ecpm REAL NOT NULL DEFAULT 0.0")
                }
            }
        )
    }
}
