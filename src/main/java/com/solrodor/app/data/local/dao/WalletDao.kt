package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solrodor.app.data.local.entities.WalletTransactionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Only the flow fixes an order: newest first, with id breaking ties between equal timestamps.
 * getAllTransactions has no ORDER BY, so callers that need an order must sort it themselves. The
 * pending query matches the stored status text exactly.
 */
@Dao
interface WalletDao {
    /** Observe all cached transactions newest-first. */
    @Query("SELECT * FROM wallet_transactions ORDER BY timestamp DESC, id DESC")
    fun getAllTransactionsFlow(): Flow<List<WalletTransactionEntity>>

    /** One-shot snapshot of all cached transactions. */
    @Query("SELECT * FROM wallet_transactions")
    suspend fun getAllTransactions(): List<WalletTransactionEntity>

    /** Insert or replace a batch of transactions; existing rows with the same key are overwritten. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTransactions(transactions: List<WalletTransactionEntity>)

    /** Newest cached timestamp, or null when nothing is cached. */
    @Query("SELECT MAX(timestamp) FROM wallet_transactions")
    suspend fun getNewestTimestamp(): Long?

    /** Oldest timestamp among PENDING transactions, or null when there are none. */
    @Query("SELECT MIN(timestamp) FROM wallet_transactions WHERE status = 'PENDING'")
    suspend fun getOldestPendingTimestamp(): Long?

    /** Removes every cached row. */
    @Query("DELETE FROM wallet_transactions")
    suspend fun deleteAll()
}
