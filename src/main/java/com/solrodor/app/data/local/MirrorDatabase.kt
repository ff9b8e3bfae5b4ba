/*
 * Declares the Room database behind the app's local cache: ten entity tables at schema version 29,
 * one abstract DAO accessor per data area, and hand-written migrations from 25 through 29. Each
 * migration is a Migration(from, to) whose migrate runs raw SQL on the open SupportSQLiteDatabase.
 * The four steps form a contiguous chain, so a database at version 25 reaches 29 by running 25→26,
 * 26→27, 27→28 and 28→29 in that order.
 */
package com.solrodor.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.dao.HiddenPostDao
import com.solrodor.app.data.local.dao.NotificationDao
import com.solrodor.app.data.local.dao.NotificationRemoteKeysDao
import com.solrodor.app.data.local.dao.PostDao
import com.solrodor.app.data.local.dao.ProfileDao
import com.solrodor.app.data.local.dao.RemoteKeysDao
import com.solrodor.app.data.local.dao.SearchUserDao
import com.solrodor.app.data.local.dao.WalletDao
import com.solrodor.app.data.local.entities.ChatEntity
import com.solrodor.app.data.local.entities.HiddenPostEntity
import com.solrodor.app.data.local.entities.MessageEntity
import com.solrodor.app.data.local.entities.NotificationEntity
import com.solrodor.app.data.local.entities.NotificationRemoteKeys
import com.solrodor.app.data.local.entities.PostEntity
import com.solrodor.app.data.local.entities.ProfileEntity
import com.solrodor.app.data.local.entities.RemoteKeys
import com.solrodor.app.data.local.entities.SearchUserEntity
import com.solrodor.app.data.local.entities.WalletTransactionEntity

/**
 * Room checks the schema after migrating against these entity classes, so every SQL column type
 * and nullability below has to match the matching entity's fields.
 */
@Database(
    entities = [PostEntity::class, ProfileEntity::class, ChatEntity::class, MessageEntity::class,
        NotificationEntity::class, SearchUserEntity::class, RemoteKeys::class, NotificationRemoteKeys::class,
        HiddenPostEntity::class, WalletTransactionEntity::class],
    version = 29
)
/**
 * Room generates the subclass and the bodies of these accessors; callers only see the DAO
 * interfaces.
 */
abstract class MirrorDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun remoteKeysDao(): RemoteKeysDao
    abstract fun notificationDao(): NotificationDao
    abstract fun notificationRemoteKeysDao(): NotificationRemoteKeysDao
    abstract fun chatDao(): ChatDao
    abstract fun walletDao(): WalletDao
    abstract fun searchUserDao(): SearchUserDao
    abstract fun profileDao(): ProfileDao
    abstract fun hiddenPostDao(): HiddenPostDao

    companion object {
        // Manual migrations that only add the columns / tables the new
        // version needs, keeping existing data.

        val MIGRATION_28_29 = object : Migration(28, 29) {
            // Column names, types and NOT NULL flags here must line up with
            // WalletTransactionEntity. IF NOT EXISTS leaves an already existing table untouched.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `wallet_transactions` (
                        `id` TEXT NOT NULL,
                        `type` TEXT NOT NULL,
                        `amount` REAL NOT NULL,
                        `txHash` TEXT,
                        `timestamp` INTEGER NOT NULL,
                        `meta` TEXT,
                        `status` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent())
            }
        }

        val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Guard both ALTERs so the migration is safe to run even
                // when one of the columns already exists.
                try { db.execSQL("ALTER TABLE `posts` ADD COLUMN `country` TEXT") } catch (_: Exception) {}
                // Each ALTER has its own try, so a failure on `posts` does not skip `profiles`.
                // The column is nullable with no default, so existing rows get NULL.
                try { db.execSQL("ALTER TABLE `profiles` ADD COLUMN `country` TEXT") } catch (_: Exception) {}
            }
        }

        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts ADD COLUMN with NOT NULL when a default is given; every
                // existing chat row receives 0.
                try { db.execSQL("ALTER TABLE `chats` ADD COLUMN `historyEndReached` INTEGER NOT NULL DEFAULT 0") } catch (_: Exception) {}
            }
        }

        val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Captured once so both statements embed the same literal default. A migration run
                // at time T gives every pre-existing row firstSeenAt = T.
                val now = System.currentTimeMillis()
                // Create the `hidden_posts` table if it doesn't exist yet.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `hidden_posts` (
                        `postId` TEXT NOT NULL,
                        `dwellMs` INTEGER NOT NULL,
                        `hideAt` INTEGER,
                        `firstSeenAt` INTEGER NOT NULL DEFAULT $now,
                        PRIMARY KEY(`postId`)
                    )
                    """.trimIndent())
                // Add `firstSeenAt` to an existing table that lacks it;
                // the "duplicate column" error is swallowed otherwise.
                try {
                    // Right after the CREATE above makes a fresh table, this column already
                    // exists, so this ALTER only changes an older `hidden_posts` table.
                    db.execSQL("ALTER TABLE `hidden_posts` ADD COLUMN `firstSeenAt` INTEGER NOT NULL DEFAULT $now")
                } catch (_: Exception) {
                }
            }
        }
    }
}
