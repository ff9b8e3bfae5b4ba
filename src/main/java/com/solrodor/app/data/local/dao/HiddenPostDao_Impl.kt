/*
 * Implements HiddenPostDao by running each query on a connection from the given RoomDatabase
 * through performSuspending. Both insert methods share one INSERT OR REPLACE adapter that is built
 * in init. Reads prepare a statement, resolve column indexes by name, step through the rows to
 * build HiddenPostEntity values and close the statement in finally. Reads run read-only and
 * outside a transaction, while writes run writable inside a transaction.
 */
package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.solrodor.app.data.local.entities.HiddenPostEntity

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
public class HiddenPostDao_Impl(
  __db: RoomDatabase,
) : HiddenPostDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHiddenPostEntity: EntityInsertAdapter<HiddenPostEntity>
  init {
    this.__db = __db
    // Binds the four columns in the order of the INSERT column list. Indexes are 1-based, so
    // postId is 1 and firstSeenAt is 4.
    this.__insertAdapterOfHiddenPostEntity = object : EntityInsertAdapter<HiddenPostEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `hidden_posts` (`postId`,`dwellMs`,`hideAt`,`firstSeenAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HiddenPostEntity) {
        statement.bindText(1, entity.postId)
        statement.bindLong(2, entity.dwellMs)
        // hideAt is nullable, so a null value is bound as SQL NULL instead of a long.
        val _tmpHideAt: Long? = entity.hideAt
        if (_tmpHideAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpHideAt)
        }
        statement.bindLong(4, entity.firstSeenAt)
      }
    }
  }

  /**
   * A single insert runs in a write transaction, and a conflict on the table key replaces the old
   * row.
   */
  public override suspend fun insertOrUpdate(entity: HiddenPostEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfHiddenPostEntity.insert(_connection, entity)
  }

  /**
   * Every entity in the list goes through the same adapter call inside one write transaction.
   */
  public override suspend fun insertOrUpdateAll(entities: List<HiddenPostEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHiddenPostEntity.insert(_connection, entities)
  }

  public override suspend fun getAll(): List<HiddenPostEntity> {
    val _sql: String = "SELECT * FROM hidden_posts"
    // The statement is closed in finally even when a column lookup or a step throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved once by name before the loop, and a missing column throws
        // instead of reading the wrong slot.
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfDwellMs: Int = getColumnIndexOrThrow(_stmt, "dwellMs")
        val _columnIndexOfHideAt: Int = getColumnIndexOrThrow(_stmt, "hideAt")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _result: MutableList<HiddenPostEntity> = mutableListOf()
        // step returns true while a row remains, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: HiddenPostEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpDwellMs: Long
          _tmpDwellMs = _stmt.getLong(_columnIndexOfDwellMs)
          // hideAt is checked with isNull first because getLong on a NULL column would not give
          // null.
          val _tmpHideAt: Long?
          if (_stmt.isNull(_columnIndexOfHideAt)) {
            _tmpHideAt = null
          } else {
            _tmpHideAt = _stmt.getLong(_columnIndexOfHideAt)
          }
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          _item = HiddenPostEntity(_tmpPostId,_tmpDwellMs,_tmpHideAt,_tmpFirstSeenAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByPostId(postId: String): HiddenPostEntity? {
    val _sql: String = "SELECT * FROM hidden_posts WHERE postId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, postId)
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfDwellMs: Int = getColumnIndexOrThrow(_stmt, "dwellMs")
        val _columnIndexOfHideAt: Int = getColumnIndexOrThrow(_stmt, "hideAt")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        // Only the first row is read, and with no match the result is null.
        val _result: HiddenPostEntity?
        if (_stmt.step()) {
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpDwellMs: Long
          _tmpDwellMs = _stmt.getLong(_columnIndexOfDwellMs)
          val _tmpHideAt: Long?
          if (_stmt.isNull(_columnIndexOfHideAt)) {
            _tmpHideAt = null
          } else {
            _tmpHideAt = _stmt.getLong(_columnIndexOfHideAt)
          }
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          _result =
              HiddenPostEntity(_tmpPostId,_tmpDwellMs,_tmpHideAt,_tmpFirstSeenAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strictly less-than. With cutoff 1000, a row with firstSeenAt 999 is deleted
   * and one with 1000 is kept.
   */
  public override suspend fun prune(cutoff: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM hidden_posts WHERE firstSeenAt < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoff)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deleting an absent postId matches no rows and leaves the table unchanged.
   */
  public override suspend fun deleteByPostId(postId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM hidden_posts WHERE postId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, postId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of hidden_posts in one write transaction.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM hidden_posts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed because every column binds as text or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
