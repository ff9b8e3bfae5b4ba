package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.RemoteKeys
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RemoteKeysDao_Impl(
  __db: RoomDatabase,
) : RemoteKeysDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRemoteKeys: EntityInsertAdapter<RemoteKeys>
  init {
    this.__db = __db
    this.__insertAdapterOfRemoteKeys = object : EntityInsertAdapter<RemoteKeys>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `remote_keys` (`postId`,`prevKey`,`nextKey`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RemoteKeys) {
        statement.bindText(1, entity.postId)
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

  public override suspend fun insertAll(remoteKey: List<RemoteKeys>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRemoteKeys.insert(_connection, remoteKey)
  }

  public override suspend fun remoteKeysPostId(postId: String): RemoteKeys? {
    val _sql: String = "SELECT * FROM remote_keys WHERE postId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, postId)
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
        val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
        val _result: RemoteKeys?
        if (_stmt.step()) {
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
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
          _result = RemoteKeys(
            postId = _tmpPostId,
            prevKey = _tmpPrevKey,
            nextKey = _tmpNextKey,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearRemoteKeys(): Unit {
    val _sql: String = "DELETE FROM remote_keys"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
