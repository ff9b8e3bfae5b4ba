/*
 * Stores and reads wallet transactions in the wallet_transactions table through Room's connection
 * API. Upserts go through one insert adapter that binds an entity's seven fields by position.
 * Reads prepare a statement on the connection Room passes in, turn rows into values with
 * __readTransactions or __queryLong, and close the statement in a finally block.
 * getAllTransactionsFlow runs its query again whenever Room reports a write to the table, so
 * upserts and deleteAll reach its collectors as a fresh list.
 */
package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.WalletTransactionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of [WalletDao] over the `wallet_transactions` table, in the form Room 2.8
 * generates; written by hand as no annotation processor runs here.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class WalletDao_Impl(
  __db: RoomDatabase,
) : WalletDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every upsert, so the INSERT text and the bind order live
   * only here.
   */
  private val __insertAdapterOfWalletTransactionEntity: EntityInsertAdapter<WalletTransactionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWalletTransactionEntity = object : EntityInsertAdapter<WalletTransactionEntity>() {
      // OR REPLACE makes an insert that conflicts with a stored row overwrite that row instead of
      // failing, which lets upsertTransactions be called again with transactions already saved.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `wallet_transactions` (`id`,`type`,`amount`,`txHash`,`timestamp`,`meta`,`status`) VALUES (?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and follow the column order of the INSERT above, so adding
      // or moving a column means changing both the query and these binds.
      protected override fun bind(statement: SQLiteStatement, entity: WalletTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindDouble(3, entity.amount)
        val _tmpTxHash: String? = entity.txHash
        // txHash and meta are the only nullable fields here; each needs bindNull, because bindText
        // takes a non-null String.
        if (_tmpTxHash == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTxHash)
        }
        statement.bindLong(5, entity.timestamp)
        val _tmpMeta: String? = entity.meta
        if (_tmpMeta == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMeta)
        }
        statement.bindText(7, entity.status)
      }
    }
  }

  /**
   * Runs as a write inside one transaction, so the whole list is stored together or, if any row
   * fails, none of it is.
   */
  public override suspend fun upsertTransactions(transactions: List<WalletTransactionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWalletTransactionEntity.insert(_connection, transactions)
  }

  public override fun getAllTransactionsFlow(): Flow<List<WalletTransactionEntity>> {
    // The second key breaks ties on timestamp: two rows at timestamp 100 with ids "a" and "b" come
    // out as "b" then "a", so the list order stays stable between emissions.
    val _sql: String = "SELECT * FROM wallet_transactions ORDER BY timestamp DESC, id DESC"
    // Watches wallet_transactions and calls the block again after each change to it; the statement
    // is opened and closed within each run.
    return createFlow(__db, false, arrayOf("wallet_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readTransactions(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllTransactions(): List<WalletTransactionEntity> {
    // Without ORDER BY the rows come back in whatever order SQLite reads them, unlike the ordered
    // flow above.
    val _sql: String = "SELECT * FROM wallet_transactions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readTransactions(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when the table is empty.
   */
  public override suspend fun getNewestTimestamp(): Long? = __queryLong("SELECT MAX(timestamp) FROM wallet_transactions")

  /**
   * Returns null when no row has the status text 'PENDING'; the comparison is exact, so a status
   * stored in another case does not match.
   */
  public override suspend fun getOldestPendingTimestamp(): Long? = __queryLong("SELECT MIN(timestamp) FROM wallet_transactions WHERE status = 'PENDING'")

  /**
   * Emptying the table also makes getAllTransactionsFlow emit an empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM wallet_transactions"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * MAX and MIN always return one row; it holds NULL on an empty match.
   */
  private suspend fun __queryLong(_sql: String): Long? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The isNull check keeps a NULL aggregate from reading as 0 through getLong.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up column indexes by name once, so the SELECT * callers work whatever the table's column
   * order; a missing column throws before any row is read. The caller owns the statement and
   * closes it.
   */
  private fun __readTransactions(_stmt: SQLiteStatement): List<WalletTransactionEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
    val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
    val _columnIndexOfTxHash: Int = getColumnIndexOrThrow(_stmt, "txHash")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfMeta: Int = getColumnIndexOrThrow(_stmt, "meta")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _result: MutableList<WalletTransactionEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpTxHash: String? = if (_stmt.isNull(_columnIndexOfTxHash)) null else _stmt.getText(_columnIndexOfTxHash)
      val _tmpMeta: String? = if (_stmt.isNull(_columnIndexOfMeta)) null else _stmt.getText(_columnIndexOfMeta)
      // Arguments are positional, in the order id, type, amount, txHash, timestamp, meta, status.
      _result.add(WalletTransactionEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfType),
          _stmt.getDouble(_columnIndexOfAmount), _tmpTxHash, _stmt.getLong(_columnIndexOfTimestamp), _tmpMeta,
          _stmt.getText(_columnIndexOfStatus)))
    }
    return _result
  }

  public companion object {
    /**
     * Empty: none of the columns here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
