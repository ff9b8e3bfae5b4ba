package com.solrodor.app.data.local.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.NotificationEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNotificationEntity: EntityInsertAdapter<NotificationEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfNotificationEntity = object : EntityInsertAdapter<NotificationEntity>() {
      // A row that clashes with an existing one on a uniqueness constraint is deleted and written
      // again whole. Every column then takes the incoming value, isRead included, so a read flag
      // set locally is overwritten by whatever the new entity carries.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `notifications` (`id`,`type`,`fromUid`,`fromUsername`,`fromAvatarUrl`,`fromGoogleProfilePictureUrl`,`postId`,`giftId`,`giftType`,`chatId`,`amount`,`message`,`isRead`,`timestamp`,`serverNotificationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each bind index must match its column's position in the INSERT list above: 1 is id and 15
      // is serverNotificationId. If a column is added or moved, both the list and these indices
      // must change together.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        // id, type and message are bound without a null check, so the entity must never hold null
        // for them.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        val _tmpFromUid: String? = entity.fromUid
        if (_tmpFromUid == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpFromUid)
        }
        val _tmpFromUsername: String? = entity.fromUsername
        if (_tmpFromUsername == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFromUsername)
        }
        val _tmpFromAvatarUrl: String? = entity.fromAvatarUrl
        if (_tmpFromAvatarUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpFromAvatarUrl)
        }
        val _tmpFromGoogleProfilePictureUrl: String? = entity.fromGoogleProfilePictureUrl
        if (_tmpFromGoogleProfilePictureUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpFromGoogleProfilePictureUrl)
        }
        val _tmpPostId: String? = entity.postId
        if (_tmpPostId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPostId)
        }
        val _tmpGiftId: String? = entity.giftId
        if (_tmpGiftId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpGiftId)
        }
        val _tmpGiftType: String? = entity.giftType
        if (_tmpGiftType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpGiftType)
        }
        val _tmpChatId: String? = entity.chatId
        if (_tmpChatId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpChatId)
        }
        // amount is stored as a REAL, and null is kept as SQL NULL rather than 0.0. This lets "no
        // amount" stay distinct from a zero amount.
        val _tmpAmount: Double? = entity.amount
        if (_tmpAmount == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpAmount)
        }
        statement.bindText(12, entity.message)
        // isRead is stored as the integer 0 or 1. The unread counts filter on isRead = 0, so any
        // other encoding would stop them matching.
        val _tmp: Int = if (entity.isRead) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.timestamp)
        val _tmpServerNotificationId: String? = entity.serverNotificationId
        if (_tmpServerNotificationId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpServerNotificationId)
        }
      }
    }
  }

  /**
   * This is a write run inside one transaction. If any row in the list fails, none of the list is
   * kept. An empty list writes nothing.
   */
  public override suspend fun insertNotifications(notifications: List<NotificationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationEntity.insert(_connection, notifications)
  }

  /**
   * Emits the whole table, newest timestamp first. The query runs again after each change to the
   * notifications table.
   */
  public override fun getAllNotifications(): Flow<List<NotificationEntity>> {
    val _sql: String = "SELECT * FROM notifications ORDER BY timestamp DESC"
    // Only "notifications" is watched, so changes to other tables never re-emit this flow.
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * does not fix their order. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfFromUsername: Int = getColumnIndexOrThrow(_stmt, "fromUsername")
        val _columnIndexOfFromAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "fromAvatarUrl")
        val _columnIndexOfFromGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt, "fromGoogleProfilePictureUrl")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfGiftId: Int = getColumnIndexOrThrow(_stmt, "giftId")
        val _columnIndexOfGiftType: Int = getColumnIndexOrThrow(_stmt, "giftType")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfServerNotificationId: Int = getColumnIndexOrThrow(_stmt, "serverNotificationId")
        val _result: MutableList<NotificationEntity> = mutableListOf()
        // An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: NotificationEntity
          val _tmpId: String
          // getText is read with no null check, which relies on the non-null columns id, type and
          // message never holding NULL.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpFromUid: String?
          if (_stmt.isNull(_columnIndexOfFromUid)) {
            _tmpFromUid = null
          } else {
            _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          }
          val _tmpFromUsername: String?
          if (_stmt.isNull(_columnIndexOfFromUsername)) {
            _tmpFromUsername = null
          } else {
            _tmpFromUsername = _stmt.getText(_columnIndexOfFromUsername)
          }
          val _tmpFromAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfFromAvatarUrl)) {
            _tmpFromAvatarUrl = null
          } else {
            _tmpFromAvatarUrl = _stmt.getText(_columnIndexOfFromAvatarUrl)
          }
          val _tmpFromGoogleProfilePictureUrl: String?
          if (_stmt.isNull(_columnIndexOfFromGoogleProfilePictureUrl)) {
            _tmpFromGoogleProfilePictureUrl = null
          } else {
            _tmpFromGoogleProfilePictureUrl = _stmt.getText(_columnIndexOfFromGoogleProfilePictureUrl)
          }
          val _tmpPostId: String?
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          }
          val _tmpGiftId: String?
          if (_stmt.isNull(_columnIndexOfGiftId)) {
            _tmpGiftId = null
          } else {
            _tmpGiftId = _stmt.getText(_columnIndexOfGiftId)
          }
          val _tmpGiftType: String?
          if (_stmt.isNull(_columnIndexOfGiftType)) {
            _tmpGiftType = null
          } else {
            _tmpGiftType = _stmt.getText(_columnIndexOfGiftType)
          }
          val _tmpChatId: String?
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          }
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          // Any non-zero stored value reads as true, not only 1.
          _tmpIsRead = _tmp != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpServerNotificationId: String?
          if (_stmt.isNull(_columnIndexOfServerNotificationId)) {
            _tmpServerNotificationId = null
          } else {
            _tmpServerNotificationId = _stmt.getText(_columnIndexOfServerNotificationId)
          }
          _item = NotificationEntity(_tmpId,_tmpType,_tmpFromUid,_tmpFromUsername,_tmpFromAvatarUrl,_tmpFromGoogleProfilePictureUrl,_tmpPostId,_tmpGiftId,_tmpGiftType,_tmpChatId,_tmpAmount,_tmpMessage,_tmpIsRead,_tmpTimestamp,_tmpServerNotificationId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has this id. If several rows matched, only the first one stepped
   * would be returned.
   */
  public override suspend fun getNotificationOnce(id: String): NotificationEntity? {
    val _sql: String = "SELECT * FROM notifications WHERE id = ?"
    // This is a read-only call with no transaction, unlike the writes below, which pass false,
    // true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bind index is 1-based, matching the single ? in the WHERE clause.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfFromUsername: Int = getColumnIndexOrThrow(_stmt, "fromUsername")
        val _columnIndexOfFromAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "fromAvatarUrl")
        val _columnIndexOfFromGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt, "fromGoogleProfilePictureUrl")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfGiftId: Int = getColumnIndexOrThrow(_stmt, "giftId")
        val _columnIndexOfGiftType: Int = getColumnIndexOrThrow(_stmt, "giftType")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfServerNotificationId: Int = getColumnIndexOrThrow(_stmt, "serverNotificationId")
        val _result: NotificationEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpFromUid: String?
          if (_stmt.isNull(_columnIndexOfFromUid)) {
            _tmpFromUid = null
          } else {
            _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          }
          val _tmpFromUsername: String?
          if (_stmt.isNull(_columnIndexOfFromUsername)) {
            _tmpFromUsername = null
          } else {
            _tmpFromUsername = _stmt.getText(_columnIndexOfFromUsername)
          }
          val _tmpFromAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfFromAvatarUrl)) {
            _tmpFromAvatarUrl = null
          } else {
            _tmpFromAvatarUrl = _stmt.getText(_columnIndexOfFromAvatarUrl)
          }
          val _tmpFromGoogleProfilePictureUrl: String?
          if (_stmt.isNull(_columnIndexOfFromGoogleProfilePictureUrl)) {
            _tmpFromGoogleProfilePictureUrl = null
          } else {
            _tmpFromGoogleProfilePictureUrl = _stmt.getText(_columnIndexOfFromGoogleProfilePictureUrl)
          }
          val _tmpPostId: String?
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          }
          val _tmpGiftId: String?
          if (_stmt.isNull(_columnIndexOfGiftId)) {
            _tmpGiftId = null
          } else {
            _tmpGiftId = _stmt.getText(_columnIndexOfGiftId)
          }
          val _tmpGiftType: String?
          if (_stmt.isNull(_columnIndexOfGiftType)) {
            _tmpGiftType = null
          } else {
            _tmpGiftType = _stmt.getText(_columnIndexOfGiftType)
          }
          val _tmpChatId: String?
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _tmpChatId = null
          } else {
            _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          }
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpServerNotificationId: String?
          if (_stmt.isNull(_columnIndexOfServerNotificationId)) {
            _tmpServerNotificationId = null
          } else {
            _tmpServerNotificationId = _stmt.getText(_columnIndexOfServerNotificationId)
          }
          _result = NotificationEntity(_tmpId,_tmpType,_tmpFromUid,_tmpFromUsername,_tmpFromAvatarUrl,_tmpFromGoogleProfilePictureUrl,_tmpPostId,_tmpGiftId,_tmpGiftType,_tmpChatId,_tmpAmount,_tmpMessage,_tmpIsRead,_tmpTimestamp,_tmpServerNotificationId)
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
   * The paging source adds LIMIT and OFFSET to this query for each page. It is invalidated when
   * the notifications table changes, and Paging then makes a fresh one. Keep the ORDER BY the same
   * as in getAllNotifications so the paged list and the flow list agree.
   */
  public override fun getNotificationsPagingSource(): PagingSource<Int, NotificationEntity> {
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM notifications ORDER BY timestamp DESC")
    return object : LimitOffsetPagingSource<NotificationEntity>(_rawQuery, __db, "notifications") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<NotificationEntity> {
        val _sql: String = limitOffsetQuery.sql
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          // The LIMIT and OFFSET values must be bound before the first step. Without them the
          // statement has unbound parameters.
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
            val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
            val _columnIndexOfFromUsername: Int = getColumnIndexOrThrow(_stmt, "fromUsername")
            val _columnIndexOfFromAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "fromAvatarUrl")
            val _columnIndexOfFromGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt, "fromGoogleProfilePictureUrl")
            val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
            val _columnIndexOfGiftId: Int = getColumnIndexOrThrow(_stmt, "giftId")
            val _columnIndexOfGiftType: Int = getColumnIndexOrThrow(_stmt, "giftType")
            val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
            val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
            val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
            val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
            val _columnIndexOfServerNotificationId: Int = getColumnIndexOrThrow(_stmt, "serverNotificationId")
            val _result: MutableList<NotificationEntity> = mutableListOf()
            while (_stmt.step()) {
              val _item: NotificationEntity
              val _tmpId: String
              _tmpId = _stmt.getText(_columnIndexOfId)
              val _tmpType: String
              _tmpType = _stmt.getText(_columnIndexOfType)
              val _tmpFromUid: String?
              if (_stmt.isNull(_columnIndexOfFromUid)) {
                _tmpFromUid = null
              } else {
                _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
              }
              val _tmpFromUsername: String?
              if (_stmt.isNull(_columnIndexOfFromUsername)) {
                _tmpFromUsername = null
              } else {
                _tmpFromUsername = _stmt.getText(_columnIndexOfFromUsername)
              }
              val _tmpFromAvatarUrl: String?
              if (_stmt.isNull(_columnIndexOfFromAvatarUrl)) {
                _tmpFromAvatarUrl = null
              } else {
                _tmpFromAvatarUrl = _stmt.getText(_columnIndexOfFromAvatarUrl)
              }
              val _tmpFromGoogleProfilePictureUrl: String?
              if (_stmt.isNull(_columnIndexOfFromGoogleProfilePictureUrl)) {
                _tmpFromGoogleProfilePictureUrl = null
              } else {
                _tmpFromGoogleProfilePictureUrl = _stmt.getText(_columnIndexOfFromGoogleProfilePictureUrl)
              }
              val _tmpPostId: String?
              if (_stmt.isNull(_columnIndexOfPostId)) {
                _tmpPostId = null
              } else {
                _tmpPostId = _stmt.getText(_columnIndexOfPostId)
              }
              val _tmpGiftId: String?
              if (_stmt.isNull(_columnIndexOfGiftId)) {
                _tmpGiftId = null
              } else {
                _tmpGiftId = _stmt.getText(_columnIndexOfGiftId)
              }
              val _tmpGiftType: String?
              if (_stmt.isNull(_columnIndexOfGiftType)) {
                _tmpGiftType = null
              } else {
                _tmpGiftType = _stmt.getText(_columnIndexOfGiftType)
              }
              val _tmpChatId: String?
              if (_stmt.isNull(_columnIndexOfChatId)) {
                _tmpChatId = null
              } else {
                _tmpChatId = _stmt.getText(_columnIndexOfChatId)
              }
              val _tmpAmount: Double?
              if (_stmt.isNull(_columnIndexOfAmount)) {
                _tmpAmount = null
              } else {
                _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
              }
              val _tmpMessage: String
              _tmpMessage = _stmt.getText(_columnIndexOfMessage)
              val _tmpIsRead: Boolean
              val _tmp: Int
              _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
              _tmpIsRead = _tmp != 0
              val _tmpTimestamp: Long
              _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
              val _tmpServerNotificationId: String?
              if (_stmt.isNull(_columnIndexOfServerNotificationId)) {
                _tmpServerNotificationId = null
              } else {
                _tmpServerNotificationId = _stmt.getText(_columnIndexOfServerNotificationId)
              }
              _item = NotificationEntity(_tmpId,_tmpType,_tmpFromUid,_tmpFromUsername,_tmpFromAvatarUrl,_tmpFromGoogleProfilePictureUrl,_tmpPostId,_tmpGiftId,_tmpGiftType,_tmpChatId,_tmpAmount,_tmpMessage,_tmpIsRead,_tmpTimestamp,_tmpServerNotificationId)
              _result.add(_item)
            }
            _result
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  public override fun getUnreadCount(): Flow<Int> {
    // Counts every unread row of any type, so message requests are counted here as well as in
    // getMessageRequestCount.
    val _sql: String = "SELECT COUNT(*) FROM notifications WHERE isRead = 0"
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns exactly one row, even on an empty table. The else branch is only
        // a fallback to 0.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getMessageRequestCount(): Flow<Int> {
    // The literal 'message_request' has to match the type text stored on insert exactly, including
    // case. Otherwise this count and clearMessageRequests both miss those rows.
    val _sql: String = "SELECT COUNT(*) FROM notifications WHERE isRead = 0 AND type = 'message_request'"
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row changes nothing and raises no error.
   */
  public override suspend fun markAsRead(id: String): Unit {
    val _sql: String = "UPDATE notifications SET isRead = 1 WHERE id = ?"
    // A write in a transaction. Committing it wakes the flows that watch notifications, so the
    // unread counts update.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markAllAsRead(): Unit {
    // With no WHERE clause this marks every row, whatever its type, as read.
    val _sql: String = "UPDATE notifications SET isRead = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearMessageRequests(): Unit {
    // Deletes message requests whether read or unread. Rows of other types are kept.
    val _sql: String = "DELETE FROM notifications WHERE type = 'message_request'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll(): Unit {
    // Empties the table. Every flow on notifications re-emits, giving an empty list and counts of
    // 0.
    val _sql: String = "DELETE FROM notifications"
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
     * The list is empty because every column maps straight to text, integer or real, and none
     * needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
