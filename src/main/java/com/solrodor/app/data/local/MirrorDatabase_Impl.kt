package com.solrodor.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.dao.ChatDao_Impl
import com.solrodor.app.data.local.dao.HiddenPostDao
import com.solrodor.app.data.local.dao.HiddenPostDao_Impl
import com.solrodor.app.data.local.dao.NotificationDao
import com.solrodor.app.data.local.dao.NotificationDao_Impl
import com.solrodor.app.data.local.dao.NotificationRemoteKeysDao
import com.solrodor.app.data.local.dao.NotificationRemoteKeysDao_Impl
import com.solrodor.app.data.local.dao.PostDao
import com.solrodor.app.data.local.dao.PostDao_Impl
import com.solrodor.app.data.local.dao.ProfileDao
import com.solrodor.app.data.local.dao.ProfileDao_Impl
import com.solrodor.app.data.local.dao.RemoteKeysDao
import com.solrodor.app.data.local.dao.RemoteKeysDao_Impl
import com.solrodor.app.data.local.dao.SearchUserDao
import com.solrodor.app.data.local.dao.SearchUserDao_Impl
import com.solrodor.app.data.local.dao.WalletDao
import com.solrodor.app.data.local.dao.WalletDao_Impl
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MirrorDatabase_Impl : MirrorDatabase() {
  private val _postDao: Lazy<PostDao> = lazy {
    PostDao_Impl(this)
  }

  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  private val _searchUserDao: Lazy<SearchUserDao> = lazy {
    SearchUserDao_Impl(this)
  }

  private val _remoteKeysDao: Lazy<RemoteKeysDao> = lazy {
    RemoteKeysDao_Impl(this)
  }

  private val _notificationRemoteKeysDao: Lazy<NotificationRemoteKeysDao> = lazy {
    NotificationRemoteKeysDao_Impl(this)
  }

  private val _hiddenPostDao: Lazy<HiddenPostDao> = lazy {
    HiddenPostDao_Impl(this)
  }

  private val _walletDao: Lazy<WalletDao> = lazy {
    WalletDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(29,
        "9f6757c2160ad23cae2d9b4271706ba7", "9af11e25942017e5a3a1df10aba6bec0") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `posts` (`id` TEXT NOT NULL, `uid` TEXT NOT NULL, `username` TEXT, `avatarUrl` TEXT, `googleProfilePictureUrl` TEXT, `text` TEXT, `timestamp` INTEGER NOT NULL, `giftsCount` INTEGER NOT NULL, `isGifted` INTEGER NOT NULL, `photoUrl` TEXT, `mediaType` TEXT, `mediaUrl` TEXT, `videoUrl` TEXT, `posterUrl` TEXT, `expiresAt` INTEGER, `heartCount` INTEGER NOT NULL, `inspiringCount` INTEGER NOT NULL, `epicCount` INTEGER NOT NULL, `myReaction` TEXT, `country` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`uid` TEXT NOT NULL, `email` TEXT, `username` TEXT, `bio` TEXT, `gender` TEXT, `birthday` TEXT, `avatarUrl` TEXT, `googleProfilePictureUrl` TEXT, `friendsCount` INTEGER NOT NULL, `giftsCount` INTEGER NOT NULL, `postsJson` TEXT, `medalsJson` TEXT, `lastUpdated` INTEGER NOT NULL, `country` TEXT, PRIMARY KEY(`uid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`chatId` TEXT NOT NULL, `ownerUid` TEXT NOT NULL, `otherUid` TEXT NOT NULL, `otherUsername` TEXT NOT NULL, `otherAvatarUrl` TEXT, `lastMessage` TEXT, `lastMessageAt` INTEGER, `lastSenderId` TEXT, `unreadCount` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `hasActiveMoment` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `localDeletedAt` INTEGER NOT NULL, `lastMessageType` TEXT, `lastCallType` TEXT, `lastCallOutcome` TEXT, `historyEndReached` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`chatId`, `ownerUid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `ownerUid` TEXT NOT NULL, `chatId` TEXT NOT NULL, `fromUid` TEXT NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `type` TEXT, `callType` TEXT, `callOutcome` TEXT, `durationSec` INTEGER, `mediaUrl` TEXT, `mediaPublicId` TEXT, `viewedAt` INTEGER, PRIMARY KEY(`id`, `ownerUid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `fromUid` TEXT, `fromUsername` TEXT, `fromAvatarUrl` TEXT, `fromGoogleProfilePictureUrl` TEXT, `postId` TEXT, `giftId` TEXT, `giftType` TEXT, `chatId` TEXT, `amount` REAL, `message` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `serverNotificationId` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_results` (`uid` TEXT NOT NULL, `username` TEXT NOT NULL, `avatarUrl` TEXT, `googleProfilePictureUrl` TEXT, `bio` TEXT, `gender` TEXT, `birthday` TEXT, `searchTimestamp` INTEGER NOT NULL, PRIMARY KEY(`uid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remote_keys` (`postId` TEXT NOT NULL, `prevKey` INTEGER, `nextKey` INTEGER, PRIMARY KEY(`postId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_remote_keys` (`notificationId` TEXT NOT NULL, `prevKey` INTEGER, `nextKey` INTEGER, PRIMARY KEY(`notificationId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `hidden_posts` (`postId` TEXT NOT NULL, `dwellMs` INTEGER NOT NULL, `hideAt` INTEGER, `firstSeenAt` INTEGER NOT NULL, PRIMARY KEY(`postId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wallet_transactions` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `amount` REAL NOT NULL, `txHash` TEXT, `timestamp` INTEGER NOT NULL, `meta` TEXT, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f6757c2160ad23cae2d9b4271706ba7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `posts`")
        connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `chats`")
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
        connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        connection.execSQL("DROP TABLE IF EXISTS `search_results`")
        connection.execSQL("DROP TABLE IF EXISTS `remote_keys`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_remote_keys`")
        connection.execSQL("DROP TABLE IF EXISTS `hidden_posts`")
        connection.execSQL("DROP TABLE IF EXISTS `wallet_transactions`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsPosts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosts.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("uid", TableInfo.Column("uid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("username", TableInfo.Column("username", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("googleProfilePictureUrl",
            TableInfo.Column("googleProfilePictureUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("giftsCount", TableInfo.Column("giftsCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("isGifted", TableInfo.Column("isGifted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("mediaType", TableInfo.Column("mediaType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("mediaUrl", TableInfo.Column("mediaUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("heartCount", TableInfo.Column("heartCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("inspiringCount", TableInfo.Column("inspiringCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("epicCount", TableInfo.Column("epicCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("myReaction", TableInfo.Column("myReaction", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("country", TableInfo.Column("country", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosts: TableInfo = TableInfo("posts", _columnsPosts, _foreignKeysPosts,
            _indicesPosts)
        val _existingPosts: TableInfo = TableInfo.read(connection, "posts")
        if (!_infoPosts.equals(_existingPosts)) {
          return ValidationResult(false, """
              |posts(com.solrodor.app.data.local.entities.PostEntity).
              | Expected:
              |""".trimMargin() + _infoPosts + """
              |
              | Found:
              |""".trimMargin() + _existingPosts)
        }
        val _columnsProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProfiles.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("username", TableInfo.Column("username", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("gender", TableInfo.Column("gender", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("birthday", TableInfo.Column("birthday", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("googleProfilePictureUrl",
            TableInfo.Column("googleProfilePictureUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("friendsCount", TableInfo.Column("friendsCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("giftsCount", TableInfo.Column("giftsCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("postsJson", TableInfo.Column("postsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("medalsJson", TableInfo.Column("medalsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("country", TableInfo.Column("country", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles,
            _indicesProfiles)
        val _existingProfiles: TableInfo = TableInfo.read(connection, "profiles")
        if (!_infoProfiles.equals(_existingProfiles)) {
          return ValidationResult(false, """
              |profiles(com.solrodor.app.data.local.entities.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfiles + """
              |
              | Found:
              |""".trimMargin() + _existingProfiles)
        }
        val _columnsChats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChats.put("chatId", TableInfo.Column("chatId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("ownerUid", TableInfo.Column("ownerUid", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("otherUid", TableInfo.Column("otherUid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("otherUsername", TableInfo.Column("otherUsername", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("otherAvatarUrl", TableInfo.Column("otherAvatarUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastMessage", TableInfo.Column("lastMessage", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastMessageAt", TableInfo.Column("lastMessageAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastSenderId", TableInfo.Column("lastSenderId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("pinned", TableInfo.Column("pinned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("hasActiveMoment", TableInfo.Column("hasActiveMoment", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("isHidden", TableInfo.Column("isHidden", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("localDeletedAt", TableInfo.Column("localDeletedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastMessageType", TableInfo.Column("lastMessageType", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastCallType", TableInfo.Column("lastCallType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("lastCallOutcome", TableInfo.Column("lastCallOutcome", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChats.put("historyEndReached", TableInfo.Column("historyEndReached", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChats: TableInfo = TableInfo("chats", _columnsChats, _foreignKeysChats,
            _indicesChats)
        val _existingChats: TableInfo = TableInfo.read(connection, "chats")
        if (!_infoChats.equals(_existingChats)) {
          return ValidationResult(false, """
              |chats(com.solrodor.app.data.local.entities.ChatEntity).
              | Expected:
              |""".trimMargin() + _infoChats + """
              |
              | Found:
              |""".trimMargin() + _existingChats)
        }
        val _columnsMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("ownerUid", TableInfo.Column("ownerUid", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("fromUid", TableInfo.Column("fromUid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("seen", TableInfo.Column("seen", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("callType", TableInfo.Column("callType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("callOutcome", TableInfo.Column("callOutcome", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("durationSec", TableInfo.Column("durationSec", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("mediaUrl", TableInfo.Column("mediaUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("mediaPublicId", TableInfo.Column("mediaPublicId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("viewedAt", TableInfo.Column("viewedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, _foreignKeysMessages,
            _indicesMessages)
        val _existingMessages: TableInfo = TableInfo.read(connection, "messages")
        if (!_infoMessages.equals(_existingMessages)) {
          return ValidationResult(false, """
              |messages(com.solrodor.app.data.local.entities.MessageEntity).
              | Expected:
              |""".trimMargin() + _infoMessages + """
              |
              | Found:
              |""".trimMargin() + _existingMessages)
        }
        val _columnsNotifications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotifications.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("fromUid", TableInfo.Column("fromUid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("fromUsername", TableInfo.Column("fromUsername", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("fromAvatarUrl", TableInfo.Column("fromAvatarUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("fromGoogleProfilePictureUrl",
            TableInfo.Column("fromGoogleProfilePictureUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("postId", TableInfo.Column("postId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("giftId", TableInfo.Column("giftId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("giftType", TableInfo.Column("giftType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("chatId", TableInfo.Column("chatId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("amount", TableInfo.Column("amount", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("serverNotificationId", TableInfo.Column("serverNotificationId",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotifications: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotifications: TableInfo = TableInfo("notifications", _columnsNotifications,
            _foreignKeysNotifications, _indicesNotifications)
        val _existingNotifications: TableInfo = TableInfo.read(connection, "notifications")
        if (!_infoNotifications.equals(_existingNotifications)) {
          return ValidationResult(false, """
              |notifications(com.solrodor.app.data.local.entities.NotificationEntity).
              | Expected:
              |""".trimMargin() + _infoNotifications + """
              |
              | Found:
              |""".trimMargin() + _existingNotifications)
        }
        val _columnsSearchResults: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSearchResults.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("username", TableInfo.Column("username", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("googleProfilePictureUrl",
            TableInfo.Column("googleProfilePictureUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("gender", TableInfo.Column("gender", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("birthday", TableInfo.Column("birthday", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchResults.put("searchTimestamp", TableInfo.Column("searchTimestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchResults: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchResults: TableInfo = TableInfo("search_results", _columnsSearchResults,
            _foreignKeysSearchResults, _indicesSearchResults)
        val _existingSearchResults: TableInfo = TableInfo.read(connection, "search_results")
        if (!_infoSearchResults.equals(_existingSearchResults)) {
          return ValidationResult(false, """
              |search_results(com.solrodor.app.data.local.entities.SearchUserEntity).
              | Expected:
              |""".trimMargin() + _infoSearchResults + """
              |
              | Found:
              |""".trimMargin() + _existingSearchResults)
        }
        val _columnsRemoteKeys: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRemoteKeys.put("postId", TableInfo.Column("postId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteKeys.put("prevKey", TableInfo.Column("prevKey", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteKeys.put("nextKey", TableInfo.Column("nextKey", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRemoteKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRemoteKeys: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRemoteKeys: TableInfo = TableInfo("remote_keys", _columnsRemoteKeys,
            _foreignKeysRemoteKeys, _indicesRemoteKeys)
        val _existingRemoteKeys: TableInfo = TableInfo.read(connection, "remote_keys")
        if (!_infoRemoteKeys.equals(_existingRemoteKeys)) {
          return ValidationResult(false, """
              |remote_keys(com.solrodor.app.data.local.entities.RemoteKeys).
              | Expected:
              |""".trimMargin() + _infoRemoteKeys + """
              |
              | Found:
              |""".trimMargin() + _existingRemoteKeys)
        }
        val _columnsNotificationRemoteKeys: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationRemoteKeys.put("notificationId", TableInfo.Column("notificationId",
            "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationRemoteKeys.put("prevKey", TableInfo.Column("prevKey", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationRemoteKeys.put("nextKey", TableInfo.Column("nextKey", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationRemoteKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationRemoteKeys: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationRemoteKeys: TableInfo = TableInfo("notification_remote_keys",
            _columnsNotificationRemoteKeys, _foreignKeysNotificationRemoteKeys,
            _indicesNotificationRemoteKeys)
        val _existingNotificationRemoteKeys: TableInfo = TableInfo.read(connection,
            "notification_remote_keys")
        if (!_infoNotificationRemoteKeys.equals(_existingNotificationRemoteKeys)) {
          return ValidationResult(false, """
              |notification_remote_keys(com.solrodor.app.data.local.entities.NotificationRemoteKeys).
              | Expected:
              |""".trimMargin() + _infoNotificationRemoteKeys + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationRemoteKeys)
        }
        val _columnsHiddenPosts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHiddenPosts.put("postId", TableInfo.Column("postId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHiddenPosts.put("dwellMs", TableInfo.Column("dwellMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHiddenPosts.put("hideAt", TableInfo.Column("hideAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHiddenPosts.put("firstSeenAt", TableInfo.Column("firstSeenAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHiddenPosts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHiddenPosts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHiddenPosts: TableInfo = TableInfo("hidden_posts", _columnsHiddenPosts,
            _foreignKeysHiddenPosts, _indicesHiddenPosts)
        val _existingHiddenPosts: TableInfo = TableInfo.read(connection, "hidden_posts")
        if (!_infoHiddenPosts.equals(_existingHiddenPosts)) {
          return ValidationResult(false, """
              |hidden_posts(com.solrodor.app.data.local.entities.HiddenPostEntity).
              | Expected:
              |""".trimMargin() + _infoHiddenPosts + """
              |
              | Found:
              |""".trimMargin() + _existingHiddenPosts)
        }
        val _columnsWalletTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWalletTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("amount", TableInfo.Column("amount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("txHash", TableInfo.Column("txHash", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("meta", TableInfo.Column("meta", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWalletTransactions.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWalletTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWalletTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWalletTransactions: TableInfo = TableInfo("wallet_transactions",
            _columnsWalletTransactions, _foreignKeysWalletTransactions, _indicesWalletTransactions)
        val _existingWalletTransactions: TableInfo = TableInfo.read(connection,
            "wallet_transactions")
        if (!_infoWalletTransactions.equals(_existingWalletTransactions)) {
          return ValidationResult(false, """
              |wallet_transactions(com.solrodor.app.data.local.entities.WalletTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoWalletTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingWalletTransactions)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "posts", "profiles", "chats",
        "messages", "notifications", "search_results", "remote_keys", "notification_remote_keys",
        "hidden_posts", "wallet_transactions")
  }

  public override fun clearAllTables() {
    super.performClear(false, "posts", "profiles", "chats", "messages", "notifications",
        "search_results", "remote_keys", "notification_remote_keys", "hidden_posts",
        "wallet_transactions")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PostDao::class, PostDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProfileDao::class, ProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SearchUserDao::class, SearchUserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RemoteKeysDao::class, RemoteKeysDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationRemoteKeysDao::class,
        NotificationRemoteKeysDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HiddenPostDao::class, HiddenPostDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WalletDao::class, WalletDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun postDao(): PostDao = _postDao.value

  public override fun profileDao(): ProfileDao = _profileDao.value

  public override fun chatDao(): ChatDao = _chatDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun searchUserDao(): SearchUserDao = _searchUserDao.value

  public override fun remoteKeysDao(): RemoteKeysDao = _remoteKeysDao.value

  public override fun notificationRemoteKeysDao(): NotificationRemoteKeysDao =
      _notificationRemoteKeysDao.value

  public override fun hiddenPostDao(): HiddenPostDao = _hiddenPostDao.value

  public override fun walletDao(): WalletDao = _walletDao.value
}
