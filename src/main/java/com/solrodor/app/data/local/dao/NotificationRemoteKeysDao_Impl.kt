/*
 * Implements NotificationRemoteKeysDao on a RoomDatabase, running each query through
 * performSuspending. The insert adapter built in init turns each NotificationRemoteKeys into a
 * bound INSERT OR REPLACE, and insertAll reuses it for the whole list. The lookup maps the
 * matching row back by column name, and clearRemoteKeys empties the table.
 */
package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.solrodor.app.data.local.entities.NotificationRemoteKeys

import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class NotificationRemoteKeysDao_Impl(
  __db: RoomDatabase,
) : NotificationRemoteKeysDao {
  private val __db: RoomDatabase

  /**
   * Created once in init, so insertAll does not rebuild the SQL text or the binding logic on each
   * call.
   */
  private val __insertAdapterOfNotificationRemoteKeys:
      EntityInsertAdapter<NotificationRemoteKeys>

  init {
    this.__db = __db
    this.__insertAdapterOfNotificationRemoteKeys = object :
        EntityInsertAdapter<NotificationRemoteKeys>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification_remote_keys` (`notificationId`,`prevKey`,`nextKey`) VALUES (?,?,?)"

      // Positions 1 to 3 follow the column list in createQuery. A null prevKey or nextKey is bound
      // as SQL NULL rather than as a number.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationRemoteKeys) {
        statement.bindText(1, entity.notificationId)
        val _tmpPrevKey: Long? = entity.prevKey
        if (_tmpPrevKey == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpPrevKey)
        }
        val _tmpNextKey: Long? = entity.nextKey
        if (_tmpNextKey == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpNextKey)
        }
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the whole list is written
   * together or, if one row fails, rolled back.
   */
  public override suspend fun insertAll(remoteKey: List<NotificationRemoteKeys>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationRemoteKeys.insert(_connection, remoteKey)
  }

  /**
   * Uses a read-only connection without a transaction and returns null when no row has the given
   * id.
   */
  public override suspend fun remoteKeysNotificationId(id: String): NotificationRemoteKeys? {
    val _sql: String = "SELECT * FROM notification_remote_keys WHERE notificationId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Indexes are found by name, so the column order of SELECT * does not matter, and a
        // missing column throws before any row is read.
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notificationId")
        val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
        val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
        // Only the first row that step() yields is mapped; a further match would not be read.
        val _result: NotificationRemoteKeys?
        if (_stmt.step()) {
          val _tmpNotificationId: String
          _tmpNotificationId = _stmt.getText(_columnIndexOfNotificationId)
          val _tmpPrevKey: Long?
          if (_stmt.isNull(_columnIndexOfPrevKey)) {
            _tmpPrevKey = null
          } else {
            _tmpPrevKey = _stmt.getLong(_columnIndexOfPrevKey)
          }
          val _tmpNextKey: Long?
          if (_stmt.isNull(_columnIndexOfNextKey)) {
            _tmpNextKey = null
          } else {
            _tmpNextKey = _stmt.getLong(_columnIndexOfNextKey)
          }
          _result = NotificationRemoteKeys(
            notificationId = _tmpNotificationId,
            prevKey = _tmpPrevKey,
            nextKey = _tmpNextKey,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally so the statement is released even if reading a column throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clearRemoteKeys() {
    val _sql: String = "DELETE FROM notification_remote_keys"
    // Runs the unfiltered DELETE in a write transaction; on an empty table it changes nothing.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every field maps directly to TEXT or INTEGER, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
