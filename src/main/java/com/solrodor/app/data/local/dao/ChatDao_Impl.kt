/*
 * Stores and reads chat summaries and messages in two SQLite tables, `chats` and `messages`,
 * through Room, and every query is scoped by an owner uid so several local accounts can share one
 * database. Writes either bind an entity through one of three insert adapters built in the
 * constructor or bind parameters into a single UPDATE, DELETE or INSERT statement, run inside a
 * write transaction. One-shot reads run read-only and map each row into a ChatEntity or
 * MessageEntity by column name. The two Flow reads re-run their query whenever a write touches the
 * tables they watch, so updates made here reach observers without extra calls.
 */
package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.ChatEntity
import com.solrodor.app.data.local.entities.MessageEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ChatDao on one RoomDatabase. The constructor builds the insert adapters once, and
 * each method then opens its own statement on the connection that Room supplies and closes it in a
 * finally block. Parameters are 1-based when bound, and result columns are looked up by name and
 * read from 0-based indexes. Booleans are written as 0 or 1 and read back as "not zero". A
 * nullable property is bound with bindNull when it is null, so NULL rather than an empty value
 * reaches the table.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName",
    "REDUNDANT_NULLABLE", "UNREACHABLE_CODE", "SENSELESS_COMPARISON")
public class ChatDao_Impl(
  __db: RoomDatabase,
) : ChatDao {
  /**
   * The database every method runs against; performSuspending and createFlow take it to borrow a
   * connection and to track which tables changed.
   */
  private val __db: RoomDatabase

  /**
   * Adapter for insertChat and insertChats. INSERT OR REPLACE deletes any row that conflicts with
   * the new one and writes the whole entity, so every column, historyEndReached included, takes
   * the entity's value.
   */
  private val __insertAdapterOfChatEntity: EntityInsertAdapter<ChatEntity>

  /**
   * Adapter for insertChatIgnore and insertChatsIgnore. It uses the same column list and binding
   * as the replace adapter, but INSERT OR IGNORE skips a conflicting row and leaves the stored row
   * unchanged.
   */
  private val __insertAdapterOfChatEntity_1: EntityInsertAdapter<ChatEntity>

  /**
   * Adapter for insertMessages. It uses INSERT OR REPLACE, so a message that conflicts with a
   * stored one overwrites it in full, including seen, viewedAt and mediaUrl.
   */
  private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity>
  init {
    this.__db = __db
    // The 18 placeholders are filled by position, so the bind indexes below must follow the column
    // list in this SQL. Adding a column means changing both the query and the index of every later
    // binding.
    this.__insertAdapterOfChatEntity = object : EntityInsertAdapter<ChatEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `chats` (`chatId`,`ownerUid`,`otherUid`,`otherUsername`,`otherAvatarUrl`,`lastMessage`,`lastMessageAt`,`lastSenderId`,`unreadCount`,`pinned`,`hasActiveMoment`,`createdAt`,`isHidden`,`localDeletedAt`,`lastMessageType`,`lastCallType`,`lastCallOutcome`,`historyEndReached`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatEntity) {
        statement.bindText(1, entity.chatId)
        statement.bindText(2, entity.ownerUid)
        statement.bindText(3, entity.otherUid)
        statement.bindText(4, entity.otherUsername)
        // Each nullable field is copied to a local first so the null check and the bind use the
        // same value. For example, a null otherAvatarUrl binds NULL to slot 5 and a non-null one
        // binds its text.
        val _tmpOtherAvatarUrl: String? = entity.otherAvatarUrl
        if (_tmpOtherAvatarUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOtherAvatarUrl)
        }
        val _tmpLastMessage: String? = entity.lastMessage
        if (_tmpLastMessage == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastMessage)
        }
        val _tmpLastMessageAt: Long? = entity.lastMessageAt
        if (_tmpLastMessageAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpLastMessageAt)
        }
        val _tmpLastSenderId: String? = entity.lastSenderId
        if (_tmpLastSenderId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastSenderId)
        }
        // unreadCount is an Int widened to Long, because SQLite integers are bound as Long.
        statement.bindLong(9, entity.unreadCount.toLong())
        // Booleans go in as integers: true becomes 1 and false becomes 0. The reads here turn any
        // nonzero value back into true.
        val _tmp: Int = if (entity.pinned) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.hasActiveMoment) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.createdAt)
        val _tmp_2: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        // localDeletedAt is non-null and is bound as given. getMessages shows only messages with a
        // timestamp strictly greater than this value.
        statement.bindLong(14, entity.localDeletedAt)
        val _tmpLastMessageType: String? = entity.lastMessageType
        if (_tmpLastMessageType == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLastMessageType)
        }
        val _tmpLastCallType: String? = entity.lastCallType
        if (_tmpLastCallType == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLastCallType)
        }
        val _tmpLastCallOutcome: String? = entity.lastCallOutcome
        if (_tmpLastCallOutcome == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpLastCallOutcome)
        }
        val _tmp_3: Int = if (entity.historyEndReached) 1 else 0
        statement.bindLong(18, _tmp_3.toLong())
      }
    }
    // The binding is the same as in the replace adapter, so a change to the chats columns has to
    // be made in both adapters.
    this.__insertAdapterOfChatEntity_1 = object : EntityInsertAdapter<ChatEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `chats` (`chatId`,`ownerUid`,`otherUid`,`otherUsername`,`otherAvatarUrl`,`lastMessage`,`lastMessageAt`,`lastSenderId`,`unreadCount`,`pinned`,`hasActiveMoment`,`createdAt`,`isHidden`,`localDeletedAt`,`lastMessageType`,`lastCallType`,`lastCallOutcome`,`historyEndReached`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatEntity) {
        statement.bindText(1, entity.chatId)
        statement.bindText(2, entity.ownerUid)
        statement.bindText(3, entity.otherUid)
        statement.bindText(4, entity.otherUsername)
        val _tmpOtherAvatarUrl: String? = entity.otherAvatarUrl
        if (_tmpOtherAvatarUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOtherAvatarUrl)
        }
        val _tmpLastMessage: String? = entity.lastMessage
        if (_tmpLastMessage == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastMessage)
        }
        val _tmpLastMessageAt: Long? = entity.lastMessageAt
        if (_tmpLastMessageAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpLastMessageAt)
        }
        val _tmpLastSenderId: String? = entity.lastSenderId
        if (_tmpLastSenderId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastSenderId)
        }
        statement.bindLong(9, entity.unreadCount.toLong())
        val _tmp: Int = if (entity.pinned) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.hasActiveMoment) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.createdAt)
        val _tmp_2: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindLong(14, entity.localDeletedAt)
        val _tmpLastMessageType: String? = entity.lastMessageType
        if (_tmpLastMessageType == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLastMessageType)
        }
        val _tmpLastCallType: String? = entity.lastCallType
        if (_tmpLastCallType == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLastCallType)
        }
        val _tmpLastCallOutcome: String? = entity.lastCallOutcome
        if (_tmpLastCallOutcome == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpLastCallOutcome)
        }
        val _tmp_3: Int = if (entity.historyEndReached) 1 else 0
        statement.bindLong(18, _tmp_3.toLong())
      }
    }
    // The 14 message columns bind in the order of the SQL column list. id, ownerUid, chatId,
    // fromUid, text and timestamp are non-null, and the rest may be NULL.
    this.__insertAdapterOfMessageEntity = object : EntityInsertAdapter<MessageEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `messages` (`id`,`ownerUid`,`chatId`,`fromUid`,`text`,`timestamp`,`seen`,`type`,`callType`,`callOutcome`,`durationSec`,`mediaUrl`,`mediaPublicId`,`viewedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerUid)
        statement.bindText(3, entity.chatId)
        statement.bindText(4, entity.fromUid)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.timestamp)
        val _tmp: Int = if (entity.seen) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpType)
        }
        val _tmpCallType: String? = entity.callType
        if (_tmpCallType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCallType)
        }
        val _tmpCallOutcome: String? = entity.callOutcome
        if (_tmpCallOutcome == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCallOutcome)
        }
        // durationSec is an optional Int. A null binds NULL, and a value is widened to Long, so a
        // duration of 42 is stored as the integer 42.
        val _tmpDurationSec: Int? = entity.durationSec
        if (_tmpDurationSec == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDurationSec.toLong())
        }
        val _tmpMediaUrl: String? = entity.mediaUrl
        if (_tmpMediaUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpMediaUrl)
        }
        val _tmpMediaPublicId: String? = entity.mediaPublicId
        if (_tmpMediaPublicId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpMediaPublicId)
        }
        val _tmpViewedAt: Long? = entity.viewedAt
        if (_tmpViewedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpViewedAt)
        }
      }
    }
  }

  /**
   * Writes every chat in one write transaction through the replace adapter. If any insert throws,
   * the transaction does not commit, so none of the batch is saved.
   */
  public override suspend  fun insertChats(chats: List<ChatEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatEntity.insert(_connection, chats)
  }

  /**
   * Single-row form of insertChats. A stored chat that conflicts is replaced in full, including
   * its historyEndReached and localDeletedAt.
   */
  public override suspend  fun insertChat(chat: ChatEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatEntity.insert(_connection, chat)
  }

  /**
   * Inserts the chats that do not conflict with stored rows and silently skips the rest, all in
   * one write transaction. Stored rows keep their pins, unread counts and history flags.
   */
  public override suspend  fun insertChatsIgnore(chats: List<ChatEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatEntity_1.insert(_connection, chats)
  }

  /**
   * Single-row form of insertChatsIgnore. When a conflicting row exists, the call changes nothing.
   */
  public override suspend  fun insertChatIgnore(chat: ChatEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatEntity_1.insert(_connection, chat)
  }

  /**
   * Writes all messages through the replace adapter in one write transaction. It does not touch
   * the chats table, so the chat's lastMessage fields need a separate update.
   */
  public override suspend  fun insertMessages(messages: List<MessageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMessageEntity.insert(_connection, messages)
  }

  /**
   * Returns a Flow of the owner's visible chats. createFlow runs the query on collection and again
   * after any write to `chats`, and emits each fresh list. Writes only to `messages` do not
   * trigger it.
   */
  public override fun getChatList(ownerUid: String): Flow<List<ChatEntity>> {
    // Hidden chats are left out. Pinned chats come first, and within each group the newest
    // activity comes first, falling back to createdAt when no message time exists. Example: B
    // pinned with createdAt 100, C unpinned with lastMessageAt NULL and createdAt 700, and A
    // unpinned with lastMessageAt 500 are listed as B, C, A.
    val _sql: String = "SELECT * FROM chats WHERE ownerUid = ? AND isHidden = 0 ORDER BY pinned DESC, COALESCE(lastMessageAt, createdAt) DESC"
    // The false argument runs the query outside a transaction, and the array names the tables
    // whose invalidation re-runs this block.
    return createFlow(__db, false, arrayOf("chats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerUid)
        // SELECT * returns columns in table order, so each index is found by name once before the
        // loop. A missing column throws here before any row is read.
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfOtherUid: Int = getColumnIndexOrThrow(_stmt, "otherUid")
        val _columnIndexOfOtherUsername: Int = getColumnIndexOrThrow(_stmt, "otherUsername")
        val _columnIndexOfOtherAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "otherAvatarUrl")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
        val _columnIndexOfLastSenderId: Int = getColumnIndexOrThrow(_stmt, "lastSenderId")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfHasActiveMoment: Int = getColumnIndexOrThrow(_stmt, "hasActiveMoment")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfLocalDeletedAt: Int = getColumnIndexOrThrow(_stmt, "localDeletedAt")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastCallType: Int = getColumnIndexOrThrow(_stmt, "lastCallType")
        val _columnIndexOfLastCallOutcome: Int = getColumnIndexOrThrow(_stmt, "lastCallOutcome")
        val _columnIndexOfHistoryEndReached: Int = getColumnIndexOrThrow(_stmt, "historyEndReached")
        val _result: MutableList<ChatEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so an owner with no
        // visible chats gets an empty list, not null.
        while (_stmt.step()) {
          val _item: ChatEntity
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpOtherUid: String
          _tmpOtherUid = _stmt.getText(_columnIndexOfOtherUid)
          val _tmpOtherUsername: String
          _tmpOtherUsername = _stmt.getText(_columnIndexOfOtherUsername)
          val _tmpOtherAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfOtherAvatarUrl)) {
            _tmpOtherAvatarUrl = null
          } else {
            _tmpOtherAvatarUrl = _stmt.getText(_columnIndexOfOtherAvatarUrl)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageAt: Long?
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmpLastMessageAt = null
          } else {
            _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
          }
          val _tmpLastSenderId: String?
          if (_stmt.isNull(_columnIndexOfLastSenderId)) {
            _tmpLastSenderId = null
          } else {
            _tmpLastSenderId = _stmt.getText(_columnIndexOfLastSenderId)
          }
          val _tmpUnreadCount: Int
          // Integers come back as Long, and toInt keeps only the low 32 bits, matching the Int
          // field.
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpPinned: Boolean
          val _tmp: Int
          // pinned is read as an integer and mapped with != 0, so 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpHasActiveMoment: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasActiveMoment).toInt()
          _tmpHasActiveMoment = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsHidden: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_2 != 0
          val _tmpLocalDeletedAt: Long
          _tmpLocalDeletedAt = _stmt.getLong(_columnIndexOfLocalDeletedAt)
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastCallType: String?
          if (_stmt.isNull(_columnIndexOfLastCallType)) {
            _tmpLastCallType = null
          } else {
            _tmpLastCallType = _stmt.getText(_columnIndexOfLastCallType)
          }
          val _tmpLastCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfLastCallOutcome)) {
            _tmpLastCallOutcome = null
          } else {
            _tmpLastCallOutcome = _stmt.getText(_columnIndexOfLastCallOutcome)
          }
          val _tmpHistoryEndReached: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHistoryEndReached).toInt()
          _tmpHistoryEndReached = _tmp_3 != 0
          // The arguments are positional and must follow ChatEntity's constructor parameter order.
          // Two swapped String fields would still compile.
          _item = ChatEntity(_tmpChatId,_tmpOwnerUid,_tmpOtherUid,_tmpOtherUsername,_tmpOtherAvatarUrl,_tmpLastMessage,_tmpLastMessageAt,_tmpLastSenderId,_tmpUnreadCount,_tmpPinned,_tmpHasActiveMoment,_tmpCreatedAt,_tmpIsHidden,_tmpLocalDeletedAt,_tmpLastMessageType,_tmpLastCallType,_tmpLastCallOutcome,_tmpHistoryEndReached)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read or the mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and mapping as getChatList but returns one snapshot, read inside a
   * read-only performSuspending call instead of a Flow.
   */
  public override suspend fun getChatListOnce(ownerUid: String): List<ChatEntity> {
    val _sql: String = "SELECT * FROM chats WHERE ownerUid = ? AND isHidden = 0 ORDER BY pinned DESC, COALESCE(lastMessageAt, createdAt) DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfOtherUid: Int = getColumnIndexOrThrow(_stmt, "otherUid")
        val _columnIndexOfOtherUsername: Int = getColumnIndexOrThrow(_stmt, "otherUsername")
        val _columnIndexOfOtherAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "otherAvatarUrl")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
        val _columnIndexOfLastSenderId: Int = getColumnIndexOrThrow(_stmt, "lastSenderId")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfHasActiveMoment: Int = getColumnIndexOrThrow(_stmt, "hasActiveMoment")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfLocalDeletedAt: Int = getColumnIndexOrThrow(_stmt, "localDeletedAt")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastCallType: Int = getColumnIndexOrThrow(_stmt, "lastCallType")
        val _columnIndexOfLastCallOutcome: Int = getColumnIndexOrThrow(_stmt, "lastCallOutcome")
        val _columnIndexOfHistoryEndReached: Int = getColumnIndexOrThrow(_stmt, "historyEndReached")
        val _result: MutableList<ChatEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatEntity
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpOtherUid: String
          _tmpOtherUid = _stmt.getText(_columnIndexOfOtherUid)
          val _tmpOtherUsername: String
          _tmpOtherUsername = _stmt.getText(_columnIndexOfOtherUsername)
          val _tmpOtherAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfOtherAvatarUrl)) {
            _tmpOtherAvatarUrl = null
          } else {
            _tmpOtherAvatarUrl = _stmt.getText(_columnIndexOfOtherAvatarUrl)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageAt: Long?
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmpLastMessageAt = null
          } else {
            _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
          }
          val _tmpLastSenderId: String?
          if (_stmt.isNull(_columnIndexOfLastSenderId)) {
            _tmpLastSenderId = null
          } else {
            _tmpLastSenderId = _stmt.getText(_columnIndexOfLastSenderId)
          }
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpHasActiveMoment: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasActiveMoment).toInt()
          _tmpHasActiveMoment = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsHidden: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_2 != 0
          val _tmpLocalDeletedAt: Long
          _tmpLocalDeletedAt = _stmt.getLong(_columnIndexOfLocalDeletedAt)
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastCallType: String?
          if (_stmt.isNull(_columnIndexOfLastCallType)) {
            _tmpLastCallType = null
          } else {
            _tmpLastCallType = _stmt.getText(_columnIndexOfLastCallType)
          }
          val _tmpLastCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfLastCallOutcome)) {
            _tmpLastCallOutcome = null
          } else {
            _tmpLastCallOutcome = _stmt.getText(_columnIndexOfLastCallOutcome)
          }
          val _tmpHistoryEndReached: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHistoryEndReached).toInt()
          _tmpHistoryEndReached = _tmp_3 != 0
          _item = ChatEntity(_tmpChatId,_tmpOwnerUid,_tmpOtherUid,_tmpOtherUsername,_tmpOtherAvatarUrl,_tmpLastMessage,_tmpLastMessageAt,_tmpLastSenderId,_tmpUnreadCount,_tmpPinned,_tmpHasActiveMoment,_tmpCreatedAt,_tmpIsHidden,_tmpLocalDeletedAt,_tmpLastMessageType,_tmpLastCallType,_tmpLastCallOutcome,_tmpHistoryEndReached)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the historyEndReached flag. The result is true or false for a matching row, and
   * null when no row matches chatId and ownerUid or when the stored value is NULL, so callers can
   * tell "no chat" apart from false.
   */
  public override suspend fun isHistoryEndReached(chatId: String, ownerUid: String): Boolean? {
    val _sql: String = "SELECT historyEndReached FROM chats WHERE chatId = ? AND ownerUid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _result: Boolean?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          // A NULL column stays null instead of becoming false. Otherwise 0 maps to false and any
          // other integer maps to true.
          _result = _tmp?.let { it != 0 }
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
   * Loads one chat by chatId and ownerUid, or returns null when step() finds no row. Hidden chats
   * are included, unlike the list queries.
   */
  public override suspend fun getChat(chatId: String, ownerUid: String): ChatEntity? {
    val _sql: String = "SELECT * FROM chats WHERE chatId = ? AND ownerUid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfOtherUid: Int = getColumnIndexOrThrow(_stmt, "otherUid")
        val _columnIndexOfOtherUsername: Int = getColumnIndexOrThrow(_stmt, "otherUsername")
        val _columnIndexOfOtherAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "otherAvatarUrl")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
        val _columnIndexOfLastSenderId: Int = getColumnIndexOrThrow(_stmt, "lastSenderId")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfHasActiveMoment: Int = getColumnIndexOrThrow(_stmt, "hasActiveMoment")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfLocalDeletedAt: Int = getColumnIndexOrThrow(_stmt, "localDeletedAt")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastCallType: Int = getColumnIndexOrThrow(_stmt, "lastCallType")
        val _columnIndexOfLastCallOutcome: Int = getColumnIndexOrThrow(_stmt, "lastCallOutcome")
        val _columnIndexOfHistoryEndReached: Int = getColumnIndexOrThrow(_stmt, "historyEndReached")
        val _result: ChatEntity?
        if (_stmt.step()) {
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpOtherUid: String
          _tmpOtherUid = _stmt.getText(_columnIndexOfOtherUid)
          val _tmpOtherUsername: String
          _tmpOtherUsername = _stmt.getText(_columnIndexOfOtherUsername)
          val _tmpOtherAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfOtherAvatarUrl)) {
            _tmpOtherAvatarUrl = null
          } else {
            _tmpOtherAvatarUrl = _stmt.getText(_columnIndexOfOtherAvatarUrl)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageAt: Long?
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmpLastMessageAt = null
          } else {
            _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
          }
          val _tmpLastSenderId: String?
          if (_stmt.isNull(_columnIndexOfLastSenderId)) {
            _tmpLastSenderId = null
          } else {
            _tmpLastSenderId = _stmt.getText(_columnIndexOfLastSenderId)
          }
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpHasActiveMoment: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasActiveMoment).toInt()
          _tmpHasActiveMoment = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsHidden: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_2 != 0
          val _tmpLocalDeletedAt: Long
          _tmpLocalDeletedAt = _stmt.getLong(_columnIndexOfLocalDeletedAt)
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastCallType: String?
          if (_stmt.isNull(_columnIndexOfLastCallType)) {
            _tmpLastCallType = null
          } else {
            _tmpLastCallType = _stmt.getText(_columnIndexOfLastCallType)
          }
          val _tmpLastCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfLastCallOutcome)) {
            _tmpLastCallOutcome = null
          } else {
            _tmpLastCallOutcome = _stmt.getText(_columnIndexOfLastCallOutcome)
          }
          val _tmpHistoryEndReached: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHistoryEndReached).toInt()
          _tmpHistoryEndReached = _tmp_3 != 0
          _result = ChatEntity(_tmpChatId,_tmpOwnerUid,_tmpOtherUid,_tmpOtherUsername,_tmpOtherAvatarUrl,_tmpLastMessage,_tmpLastMessageAt,_tmpLastSenderId,_tmpUnreadCount,_tmpPinned,_tmpHasActiveMoment,_tmpCreatedAt,_tmpIsHidden,_tmpLocalDeletedAt,_tmpLastMessageType,_tmpLastCallType,_tmpLastCallOutcome,_tmpHistoryEndReached)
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
   * Returns the ids of the owner's pinned chats, hidden ones included, in the order SQLite returns
   * them. No ORDER BY is set, so callers should not rely on that order.
   */
  public override suspend fun getPinnedChatIds(ownerUid: String): List<String> {
    val _sql: String = "SELECT chatId FROM chats WHERE pinned = 1 AND ownerUid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerUid)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects one column, so index 0 is read directly without a name lookup.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the message with the largest timestamp in the chat, or null if the chat has none.
   * Hidden or locally deleted state is not checked here.
   */
  public override suspend fun getLatestMessage(chatId: String, ownerUid: String): MessageEntity? {
    // LIMIT 1 keeps a single row. When two messages share the top timestamp, which one SQLite
    // returns first is not fixed by this query.
    val _sql: String = "SELECT * FROM messages WHERE chatId = ? AND ownerUid = ? ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfCallOutcome: Int = getColumnIndexOrThrow(_stmt, "callOutcome")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfMediaUrl: Int = getColumnIndexOrThrow(_stmt, "mediaUrl")
        val _columnIndexOfMediaPublicId: Int = getColumnIndexOrThrow(_stmt, "mediaPublicId")
        val _columnIndexOfViewedAt: Int = getColumnIndexOrThrow(_stmt, "viewedAt")
        val _result: MessageEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpFromUid: String
          _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpCallType: String?
          if (_stmt.isNull(_columnIndexOfCallType)) {
            _tmpCallType = null
          } else {
            _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          }
          val _tmpCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfCallOutcome)) {
            _tmpCallOutcome = null
          } else {
            _tmpCallOutcome = _stmt.getText(_columnIndexOfCallOutcome)
          }
          val _tmpDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfDurationSec)) {
            _tmpDurationSec = null
          } else {
            _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          }
          val _tmpMediaUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
          }
          val _tmpMediaPublicId: String?
          if (_stmt.isNull(_columnIndexOfMediaPublicId)) {
            _tmpMediaPublicId = null
          } else {
            _tmpMediaPublicId = _stmt.getText(_columnIndexOfMediaPublicId)
          }
          val _tmpViewedAt: Long?
          if (_stmt.isNull(_columnIndexOfViewedAt)) {
            _tmpViewedAt = null
          } else {
            _tmpViewedAt = _stmt.getLong(_columnIndexOfViewedAt)
          }
          _result = MessageEntity(_tmpId,_tmpOwnerUid,_tmpChatId,_tmpFromUid,_tmpText,_tmpTimestamp,_tmpSeen,_tmpType,_tmpCallType,_tmpCallOutcome,_tmpDurationSec,_tmpMediaUrl,_tmpMediaPublicId,_tmpViewedAt)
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
   * The mirror of getLatestMessage: ascending order with LIMIT 1 gives the earliest stored
   * message, or null when none exist, with the same tie behaviour.
   */
  public override suspend fun getOldestMessage(chatId: String, ownerUid: String): MessageEntity? {
    val _sql: String = "SELECT * FROM messages WHERE chatId = ? AND ownerUid = ? ORDER BY timestamp ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfCallOutcome: Int = getColumnIndexOrThrow(_stmt, "callOutcome")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfMediaUrl: Int = getColumnIndexOrThrow(_stmt, "mediaUrl")
        val _columnIndexOfMediaPublicId: Int = getColumnIndexOrThrow(_stmt, "mediaPublicId")
        val _columnIndexOfViewedAt: Int = getColumnIndexOrThrow(_stmt, "viewedAt")
        val _result: MessageEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpFromUid: String
          _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpCallType: String?
          if (_stmt.isNull(_columnIndexOfCallType)) {
            _tmpCallType = null
          } else {
            _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          }
          val _tmpCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfCallOutcome)) {
            _tmpCallOutcome = null
          } else {
            _tmpCallOutcome = _stmt.getText(_columnIndexOfCallOutcome)
          }
          val _tmpDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfDurationSec)) {
            _tmpDurationSec = null
          } else {
            _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          }
          val _tmpMediaUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
          }
          val _tmpMediaPublicId: String?
          if (_stmt.isNull(_columnIndexOfMediaPublicId)) {
            _tmpMediaPublicId = null
          } else {
            _tmpMediaPublicId = _stmt.getText(_columnIndexOfMediaPublicId)
          }
          val _tmpViewedAt: Long?
          if (_stmt.isNull(_columnIndexOfViewedAt)) {
            _tmpViewedAt = null
          } else {
            _tmpViewedAt = _stmt.getLong(_columnIndexOfViewedAt)
          }
          _result = MessageEntity(_tmpId,_tmpOwnerUid,_tmpChatId,_tmpFromUid,_tmpText,_tmpTimestamp,_tmpSeen,_tmpType,_tmpCallType,_tmpCallOutcome,_tmpDurationSec,_tmpMediaUrl,_tmpMediaPublicId,_tmpViewedAt)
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
   * Returns a Flow of a chat's messages, oldest first, that fall after the chat's local deletion
   * point. The inner join needs a matching chats row, so a chat with no row shows no messages even
   * when messages are stored.
   */
  public override fun getMessages(chatId: String, ownerUid: String): Flow<List<MessageEntity>> {
    // Only messages strictly newer than c.localDeletedAt pass. Example: with localDeletedAt 1000,
    // messages at 900, 1000 and 1100 yield only the one at 1100. With localDeletedAt 0, every
    // message with a positive timestamp is shown.
    val _sql: String = "SELECT m.* FROM messages m JOIN chats c ON m.chatId = c.chatId AND m.ownerUid = c.ownerUid WHERE m.chatId = ? AND m.ownerUid = ? AND m.timestamp > c.localDeletedAt ORDER BY m.timestamp ASC"
    // Both tables are watched, so a new message or a change to localDeletedAt on the chat re-runs
    // the query and emits a new list.
    return createFlow(__db, false, arrayOf("messages", "chats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfCallOutcome: Int = getColumnIndexOrThrow(_stmt, "callOutcome")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfMediaUrl: Int = getColumnIndexOrThrow(_stmt, "mediaUrl")
        val _columnIndexOfMediaPublicId: Int = getColumnIndexOrThrow(_stmt, "mediaPublicId")
        val _columnIndexOfViewedAt: Int = getColumnIndexOrThrow(_stmt, "viewedAt")
        val _result: MutableList<MessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpFromUid: String
          _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpCallType: String?
          if (_stmt.isNull(_columnIndexOfCallType)) {
            _tmpCallType = null
          } else {
            _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          }
          val _tmpCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfCallOutcome)) {
            _tmpCallOutcome = null
          } else {
            _tmpCallOutcome = _stmt.getText(_columnIndexOfCallOutcome)
          }
          val _tmpDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfDurationSec)) {
            _tmpDurationSec = null
          } else {
            _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          }
          val _tmpMediaUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
          }
          val _tmpMediaPublicId: String?
          if (_stmt.isNull(_columnIndexOfMediaPublicId)) {
            _tmpMediaPublicId = null
          } else {
            _tmpMediaPublicId = _stmt.getText(_columnIndexOfMediaPublicId)
          }
          val _tmpViewedAt: Long?
          if (_stmt.isNull(_columnIndexOfViewedAt)) {
            _tmpViewedAt = null
          } else {
            _tmpViewedAt = _stmt.getLong(_columnIndexOfViewedAt)
          }
          _item = MessageEntity(_tmpId,_tmpOwnerUid,_tmpChatId,_tmpFromUid,_tmpText,_tmpTimestamp,_tmpSeen,_tmpType,_tmpCallType,_tmpCallOutcome,_tmpDurationSec,_tmpMediaUrl,_tmpMediaPublicId,_tmpViewedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one message by id within the owner's rows, or returns null. The localDeletedAt filter
   * of getMessages is not applied here.
   */
  public override suspend fun getMessageById(messageId: String, ownerUid: String): MessageEntity? {
    val _sql: String = "SELECT * FROM messages WHERE id = ? AND ownerUid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerUid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerUid: Int = getColumnIndexOrThrow(_stmt, "ownerUid")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfFromUid: Int = getColumnIndexOrThrow(_stmt, "fromUid")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfCallOutcome: Int = getColumnIndexOrThrow(_stmt, "callOutcome")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfMediaUrl: Int = getColumnIndexOrThrow(_stmt, "mediaUrl")
        val _columnIndexOfMediaPublicId: Int = getColumnIndexOrThrow(_stmt, "mediaPublicId")
        val _columnIndexOfViewedAt: Int = getColumnIndexOrThrow(_stmt, "viewedAt")
        val _result: MessageEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerUid: String
          _tmpOwnerUid = _stmt.getText(_columnIndexOfOwnerUid)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpFromUid: String
          _tmpFromUid = _stmt.getText(_columnIndexOfFromUid)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpCallType: String?
          if (_stmt.isNull(_columnIndexOfCallType)) {
            _tmpCallType = null
          } else {
            _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          }
          val _tmpCallOutcome: String?
          if (_stmt.isNull(_columnIndexOfCallOutcome)) {
            _tmpCallOutcome = null
          } else {
            _tmpCallOutcome = _stmt.getText(_columnIndexOfCallOutcome)
          }
          val _tmpDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfDurationSec)) {
            _tmpDurationSec = null
          } else {
            _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          }
          val _tmpMediaUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
          }
          val _tmpMediaPublicId: String?
          if (_stmt.isNull(_columnIndexOfMediaPublicId)) {
            _tmpMediaPublicId = null
          } else {
            _tmpMediaPublicId = _stmt.getText(_columnIndexOfMediaPublicId)
          }
          val _tmpViewedAt: Long?
          if (_stmt.isNull(_columnIndexOfViewedAt)) {
            _tmpViewedAt = null
          } else {
            _tmpViewedAt = _stmt.getLong(_columnIndexOfViewedAt)
          }
          _result = MessageEntity(_tmpId,_tmpOwnerUid,_tmpChatId,_tmpFromUid,_tmpText,_tmpTimestamp,_tmpSeen,_tmpType,_tmpCallType,_tmpCallOutcome,_tmpDurationSec,_tmpMediaUrl,_tmpMediaPublicId,_tmpViewedAt)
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
   * Sets the history flag on one chat in a write transaction. If no row matches, nothing changes
   * and no error is raised.
   */
  public override suspend fun updateHistoryEndReached(
    chatId: String,
    ownerUid: String,
    reached: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET historyEndReached = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (reached) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      // A single step() runs the UPDATE, and since the statement returns no rows, its result is
      // not checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Rewrites every chat column except chatId, ownerUid, otherUid and historyEndReached. This lets
   * fresh data replace a row while keeping its history flag, which an insert through the replace
   * adapter would overwrite. It has no effect when the row does not exist.
   */
  public override suspend fun updateChatPreservingHistoryEnd(
    chatId: String,
    ownerUid: String,
    otherUsername: String,
    otherAvatarUrl: String?,
    lastMessage: String?,
    lastMessageAt: Long?,
    lastSenderId: String?,
    unreadCount: Int,
    pinned: Boolean,
    hasActiveMoment: Boolean,
    createdAt: Long,
    isHidden: Boolean,
    localDeletedAt: Long,
    lastMessageType: String?,
    lastCallType: String?,
    lastCallOutcome: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET otherUsername = ?, otherAvatarUrl = ?, lastMessage = ?, lastMessageAt = ?, lastSenderId = ?, unreadCount = ?, pinned = ?, hasActiveMoment = ?, createdAt = ?, isHidden = ?, localDeletedAt = ?, lastMessageType = ?, lastCallType = ?, lastCallOutcome = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bind order follows the SET list in the SQL: the 14 values come first and the two WHERE
      // keys take slots 15 and 16.
      _stmt.bindText(_argIndex, otherUsername)
      _argIndex = 2
      if (otherAvatarUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, otherAvatarUrl)
      }
      _argIndex = 3
      if (lastMessage == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastMessage)
      }
      _argIndex = 4
      if (lastMessageAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, lastMessageAt)
      }
      _argIndex = 5
      if (lastSenderId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastSenderId)
      }
      _argIndex = 6
      _stmt.bindLong(_argIndex, unreadCount.toLong())
      _argIndex = 7
      val _tmp: Int = if (pinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 8
      val _tmp_1: Int = if (hasActiveMoment) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      _argIndex = 9
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 10
      val _tmp_2: Int = if (isHidden) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_2.toLong())
      _argIndex = 11
      _stmt.bindLong(_argIndex, localDeletedAt)
      _argIndex = 12
      if (lastMessageType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastMessageType)
      }
      _argIndex = 13
      if (lastCallType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastCallType)
      }
      _argIndex = 14
      if (lastCallOutcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastCallOutcome)
      }
      _argIndex = 15
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 16
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes only the chats row. The chat's messages stay until clearMessages runs, but
   * getMessages' join returns none of them while the row is gone.
   */
  public override suspend fun deleteChat(chatId: String, ownerUid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM chats WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 2
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * getChatList and getChatListOnce skip rows with isHidden 1, so this controls whether the chat
   * is listed. getChat and getPinnedChatIds still return hidden rows.
   */
  public override suspend fun updateHiddenStatus(
    chatId: String,
    ownerUid: String,
    isHidden: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET isHidden = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isHidden) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves the cut-off used by getMessages: after it is set to T, only messages with timestamp
   * greater than T are shown. The stored messages are not deleted.
   */
  public override suspend fun updateLocalDeletedAt(
    chatId: String,
    ownerUid: String,
    timestamp: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET localDeletedAt = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * pinned is the first sort key of the chat list, so a change reorders the list and re-emits it
   * to getChatList collectors.
   */
  public override suspend fun updatePinStatus(
    chatId: String,
    ownerUid: String,
    pinned: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET pinned = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (pinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores the given count as is. Any Int, negative ones included, is written unchanged.
   */
  public override suspend fun updateUnreadCount(
    chatId: String,
    ownerUid: String,
    count: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET unreadCount = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, count.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the count to the constant 0 in SQL, so no value needs to be bound for it.
   */
  public override suspend fun clearUnreadCount(chatId: String, ownerUid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET unreadCount = 0 WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 2
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Applies an incoming message to a chat's summary only when it is not older than the stored one,
   * and reveals the chat by setting isHidden and localDeletedAt to 0. Example with lastMessageAt
   * 100: ts 90 changes nothing, ts 100 rewrites the fields but leaves unreadCount as it was
   * because the unread test uses a strict <, and ts 150 from another user with type 'text' adds 1.
   * A call with outcome 'answered' adds nothing.
   */
  public override suspend fun updateChatMetadata(
    chatId: String,
    ownerUid: String,
    text: String,
    timestamp: Long,
    senderId: String,
    type: String?,
    callType: String?,
    outcome: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    // Counts a message as unread only if it is newer, from the other user, and not a call unless the call was missed.
    val _sql: String = "UPDATE chats SET lastMessage = ?, lastMessageAt = ?, lastSenderId = ?, lastMessageType = ?, lastCallType = ?, lastCallOutcome = ?, isHidden = 0, localDeletedAt = 0, unreadCount = CASE WHEN (lastMessageAt IS NULL OR lastMessageAt < ?) AND ? != ? AND (? != 'call' OR ? = 'missed') THEN unreadCount + 1 ELSE unreadCount END WHERE chatId = ? AND ownerUid = ? AND (lastMessageAt IS NULL OR lastMessageAt <= ?)"
    // A null type makes the type test NULL in SQL, so such a message is counted only when its
    // outcome is 'missed'.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      _argIndex = 2
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 3
      _stmt.bindText(_argIndex, senderId)
      _argIndex = 4
      if (type == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, type)
      }
      _argIndex = 5
      if (callType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, callType)
      }
      _argIndex = 6
      if (outcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, outcome)
      }
      _argIndex = 7
      // Slot 7 is the strict newer-than test that gates the unread increment, so ts is bound a
      // second time here.
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 8
      _stmt.bindText(_argIndex, senderId)
      _argIndex = 9
      // Slots 8 and 9 compare senderId with ownerUid. A message the owner sent never raises the
      // owner's unread count.
      _stmt.bindText(_argIndex, ownerUid)
      _argIndex = 10
      if (type == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, type)
      }
      _argIndex = 11
      if (outcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, outcome)
      }
      _argIndex = 12
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 13
      _stmt.bindText(_argIndex, ownerUid)
      _argIndex = 14
      // Slot 14 is the WHERE guard with <=. A row whose lastMessageAt is NULL always passes, so
      // the first message on an empty chat is applied.
      _stmt.bindLong(_argIndex, timestamp)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the last-message fields without checking time, so an older message can replace a newer
   * summary. Like updateChatMetadata it also resets isHidden and localDeletedAt to 0, and it
   * leaves unreadCount unchanged.
   */
  public override suspend fun updateLastMessage(
    chatId: String,
    ownerUid: String,
    text: String,
    timestamp: Long,
    senderId: String,
    type: String?,
    callType: String?,
    outcome: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET lastMessage = ?, lastMessageAt = ?, lastSenderId = ?, lastMessageType = ?, lastCallType = ?, lastCallOutcome = ?, isHidden = 0, localDeletedAt = 0 WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      _argIndex = 2
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 3
      _stmt.bindText(_argIndex, senderId)
      _argIndex = 4
      if (type == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, type)
      }
      _argIndex = 5
      if (callType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, callType)
      }
      _argIndex = 6
      if (outcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, outcome)
      }
      _argIndex = 7
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 8
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Creates a chat row with unreadCount, pinned, isHidden and localDeletedAt set to 0. Columns not
   * listed, historyEndReached included, take the table's defaults. INSERT OR IGNORE leaves a
   * conflicting stored row untouched, so this call never resets an existing chat.
   */
  public override suspend fun insertEmptyChat(
    chatId: String,
    ownerUid: String,
    otherUid: String,
    otherUsername: String,
    otherAvatarUrl: String?,
    lastMessage: String?,
    lastMessageAt: Long?,
    lastSenderId: String?,
    hasActiveMoment: Boolean,
    createdAt: Long,
    type: String?,
    callType: String?,
    outcome: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT OR IGNORE INTO chats (chatId, ownerUid, otherUid, otherUsername, otherAvatarUrl, lastMessage, lastMessageAt, lastSenderId, unreadCount, pinned, isHidden, localDeletedAt, hasActiveMoment, createdAt, lastMessageType, lastCallType, lastCallOutcome) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0, ?, ?, ?, ?, ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // There are 13 placeholders in column order. The four zero literals in VALUES take no
      // binding, so hasActiveMoment is slot 9.
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 2
      _stmt.bindText(_argIndex, ownerUid)
      _argIndex = 3
      _stmt.bindText(_argIndex, otherUid)
      _argIndex = 4
      _stmt.bindText(_argIndex, otherUsername)
      _argIndex = 5
      if (otherAvatarUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, otherAvatarUrl)
      }
      _argIndex = 6
      if (lastMessage == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastMessage)
      }
      _argIndex = 7
      if (lastMessageAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, lastMessageAt)
      }
      _argIndex = 8
      if (lastSenderId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastSenderId)
      }
      _argIndex = 9
      val _tmp: Int = if (hasActiveMoment) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 10
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 11
      if (type == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, type)
      }
      _argIndex = 12
      if (callType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, callType)
      }
      _argIndex = 13
      if (outcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, outcome)
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes a row only when its stored otherUsername is the empty string or its otherAvatarUrl is
   * NULL. Both fields are then overwritten together, so a row with a name but no avatar also gets
   * the supplied username. Passing a null avatarUrl leaves the row eligible for later calls.
   */
  public override suspend fun updateChatProfileIfMissing(
    chatId: String,
    ownerUid: String,
    username: String,
    avatarUrl: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET otherUsername = ?, otherAvatarUrl = ? WHERE chatId = ? AND ownerUid = ? AND (otherUsername = '' OR otherAvatarUrl IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, username)
      _argIndex = 2
      if (avatarUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, avatarUrl)
      }
      _argIndex = 3
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 4
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites the name, avatar and hasActiveMoment on every call, with no check of the stored
   * values. A null avatarUrl clears the stored one.
   */
  public override suspend fun updateChatProfile(
    chatId: String,
    ownerUid: String,
    username: String,
    avatarUrl: String?,
    hasActiveMoment: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET otherUsername = ?, otherAvatarUrl = ?, hasActiveMoment = ? WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, username)
      _argIndex = 2
      if (avatarUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, avatarUrl)
      }
      _argIndex = 3
      val _tmp: Int = if (hasActiveMoment) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 4
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 5
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Like updateLastMessage, but only when the stored lastMessageAt is NULL or strictly older.
   * Example with stored 100: ts 100 or lower does nothing, and ts 101 writes the fields and
   * unhides the chat. Unread counts are not touched.
   */
  public override suspend fun updateLastMessageIfNewer(
    chatId: String,
    ownerUid: String,
    text: String,
    timestamp: Long,
    senderId: String,
    type: String?,
    callType: String?,
    outcome: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET lastMessage = ?, lastMessageAt = ?, lastSenderId = ?, lastMessageType = ?, lastCallType = ?, lastCallOutcome = ?, isHidden = 0, localDeletedAt = 0 WHERE chatId = ? AND ownerUid = ? AND (lastMessageAt IS NULL OR lastMessageAt < ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      _argIndex = 2
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 3
      _stmt.bindText(_argIndex, senderId)
      _argIndex = 4
      if (type == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, type)
      }
      _argIndex = 5
      if (callType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, callType)
      }
      _argIndex = 6
      if (outcome == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, outcome)
      }
      _argIndex = 7
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 8
      _stmt.bindText(_argIndex, ownerUid)
      _argIndex = 9
      // The timestamp is bound again for the WHERE guard, which reuses the value written to
      // lastMessageAt in slot 2.
      _stmt.bindLong(_argIndex, timestamp)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Drops the media link but keeps mediaPublicId, and stamps viewedAt with the given time. Later
   * reads of the message see mediaUrl as null.
   */
  public override suspend fun markMessageExpired(
    messageId: String,
    ownerUid: String,
    timestamp: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET mediaUrl = NULL, viewedAt = ? WHERE id = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, messageId)
      _argIndex = 3
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every stored message of one chat for this owner. The chat row and its lastMessage
   * fields are left as they were.
   */
  public override suspend fun clearMessages(chatId: String, ownerUid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE chatId = ? AND ownerUid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, chatId)
      _argIndex = 2
      _stmt.bindText(_argIndex, ownerUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks the summary as 'payment_pending' and moves lastMessageAt to ts, but only when the owner
   * sent the last message. The new lastMessageAt also changes the chat-list order and the guards
   * of the "if newer" updates.
   */
  public override suspend fun markMyLastMessagePaymentPending(
    chatId: String,
    myUid: String,
    ts: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE chats SET lastMessageType = 'payment_pending', lastMessageAt = ? WHERE chatId = ? AND ownerUid = ? AND lastSenderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, ts)
      _stmt.bindText(2, chatId)
      // myUid fills both the owner slot and the sender slot, so a chat whose last message came
      // from the other user is not matched.
      _stmt.bindText(3, myUid)
      _stmt.bindText(4, myUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converter classes this implementation needs, and it needs none.
   */
  public companion object {
    /**
     * Returns an empty list, because every column here is bound and read directly as text, integer
     * or NULL.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
