/*
 * Room DAO for the local posts cache. One insert adapter writes whole entities, and every read,
 * whether a Flow list or a paging source, passes its statement to __readPosts to build PostEntity
 * rows. Flows rerun their query whenever Room reports the posts table as changed, and paging
 * sources load pages by limit and offset and invalidate on that same table. Each write runs in a
 * write transaction through performSuspending: it prepares one statement, binds arguments by
 * position and closes the statement in finally. Feed orderings put the given user's own posts
 * first, newest first within each group.
 */
package com.solrodor.app.data.local.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.PostEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of [PostDao] over the `posts` table, in the form Room 2.8 generates;
 * written by hand as no annotation processor runs here. Rows are read by [__readPosts].
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class PostDao_Impl(
  __db: RoomDatabase,
) : PostDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertPosts call.
   */
  private val __insertAdapterOfPostEntity: EntityInsertAdapter<PostEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPostEntity = object : EntityInsertAdapter<PostEntity>() {
      // OR REPLACE means a row that clashes on a unique or primary key is deleted and the new
      // entity is written in its place, so reinserting a post refreshes it.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `posts` (`id`,`uid`,`username`,`avatarUrl`,`googleProfilePictureUrl`,`text`,`timestamp`,`giftsCount`,`isGifted`,`photoUrl`,`mediaType`,`mediaUrl`,`videoUrl`,`posterUrl`,`expiresAt`,`heartCount`,`inspiringCount`,`epicCount`,`myReaction`,`country`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each property to the placeholder at its column's position in the list above, 1 to
      // 20. Changing the column list means renumbering these.
      protected override fun bind(statement: SQLiteStatement, entity: PostEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.uid)
        val _tmpUsername: String? = entity.username
        // Nullable fields bind SQL NULL instead of text, and __readPosts turns NULL back into null
        // through isNull.
        if (_tmpUsername == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpUsername)
        }
        val _tmpAvatarUrl: String? = entity.avatarUrl
        if (_tmpAvatarUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAvatarUrl)
        }
        val _tmpGoogleProfilePictureUrl: String? = entity.googleProfilePictureUrl
        if (_tmpGoogleProfilePictureUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpGoogleProfilePictureUrl)
        }
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpText)
        }
        statement.bindLong(7, entity.timestamp)
        // Ints are widened to Long for binding and narrowed with toInt when read back.
        statement.bindLong(8, entity.giftsCount.toLong())
        // The boolean is stored as 1 or 0; __readPosts treats any nonzero value as true.
        statement.bindLong(9, if (entity.isGifted) 1L else 0L)
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhotoUrl)
        }
        val _tmpMediaType: String? = entity.mediaType
        if (_tmpMediaType == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpMediaType)
        }
        val _tmpMediaUrl: String? = entity.mediaUrl
        if (_tmpMediaUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpMediaUrl)
        }
        val _tmpVideoUrl: String? = entity.videoUrl
        if (_tmpVideoUrl == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpVideoUrl)
        }
        val _tmpPosterUrl: String? = entity.posterUrl
        if (_tmpPosterUrl == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPosterUrl)
        }
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpExpiresAt)
        }
        statement.bindLong(16, entity.heartCount.toLong())
        statement.bindLong(17, entity.inspiringCount.toLong())
        statement.bindLong(18, entity.epicCount.toLong())
        val _tmpMyReaction: String? = entity.myReaction
        if (_tmpMyReaction == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpMyReaction)
        }
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCountry)
        }
      }
    }
  }

  public override fun getAllPosts(): Flow<List<PostEntity>> {
    val _sql: String = "SELECT * FROM posts ORDER BY timestamp DESC"
    // false means the query runs outside a transaction. The table array is what Room watches, so
    // any write to posts reruns the query and emits a fresh list.
    return createFlow(__db, false, arrayOf("posts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readPosts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPostsPagingSource(): PagingSource<Int, PostEntity> {
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM posts ORDER BY timestamp DESC")
    // LimitOffsetPagingSource wraps the raw query with LIMIT and OFFSET for each page and
    // invalidates itself when posts changes. convertRows then runs that wrapped SQL.
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> {
        val _sql: String = limitOffsetQuery.sql
        // Runs as a read-only access outside a transaction.
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          // Applies the page query's bindings before the first step.
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          try {
            __readPosts(_stmt)
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  public override fun getPostsForUser(uid: String): Flow<List<PostEntity>> {
    val _sql: String = "SELECT * FROM posts WHERE uid = ? ORDER BY timestamp DESC"
    // Invalidation works per table, so this per-user flow also re-emits when other users' posts
    // are written.
    return createFlow(__db, false, arrayOf("posts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, uid)
        __readPosts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so a failure partway rolls back the whole list.
   */
  public override suspend fun insertPosts(posts: List<PostEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPostEntity.insert(_connection, posts)
  }

  public override fun getFriendsOrHashtagPostsPagingSource(myUid: String): PagingSource<Int, PostEntity> {
    // (uid = ?) is 1 for the caller's posts and 0 otherwise, so sorting it descending lists own
    // posts first. For example, with myUid a, rows from a at times 5 and 9 and from b at 7 come
    // out as a9, a5, b7.
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM posts ORDER BY (uid = ?) DESC, timestamp DESC") { _stmt ->
      _stmt.bindText(1, myUid)
    }
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> {
        val _sql: String = limitOffsetQuery.sql
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          try {
            __readPosts(_stmt)
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  public override fun getMediaPostsPagingSource(myUid: String): PagingSource<Int, PostEntity> {
    // Only rows whose mediaType is neither NULL nor empty are paged, in the same own-posts-first
    // order.
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM posts WHERE mediaType IS NOT NULL AND mediaType != '' ORDER BY (uid = ?) DESC, timestamp DESC") { _stmt ->
      _stmt.bindText(1, myUid)
    }
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> {
        val _sql: String = limitOffsetQuery.sql
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          try {
            __readPosts(_stmt)
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  public override fun getGlobalPostsPagingSource(myUid: String): PagingSource<Int, PostEntity> {
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM posts ORDER BY (uid = ?) DESC, timestamp DESC") { _stmt ->
      _stmt.bindText(1, myUid)
    }
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> {
        val _sql: String = limitOffsetQuery.sql
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          try {
            __readPosts(_stmt)
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  /**
   * Sets only the flag; giftsCount and myReaction keep their values.
   */
  public override suspend fun markAsGifted(postId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET isGifted = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, postId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the new count, the flag and the caller's reaction in one statement, so the three change
   * together.
   */
  public override suspend fun updateGiftResult(postId: String, count: Int, reactionType: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET giftsCount = ?, isGifted = 1, myReaction = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, count.toLong())
      _stmt.bindText(2, reactionType)
      _stmt.bindText(3, postId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Leaves isGifted and myReaction untouched.
   */
  public override suspend fun updateGiftsCount(postId: String, count: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET giftsCount = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, count.toLong())
      _stmt.bindText(2, postId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the cache in one write; flows over posts then re-emit empty lists.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * NOT IN with a single placeholder acts as uid != ?, so only rows of myUid are kept.
   */
  public override suspend fun clearOtherUsersPosts(myUid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts WHERE uid NOT IN (?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, myUid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteStalePostsForUser(uid: String, keepIds: List<String>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // The placeholder count follows keepIds, so the SQL text differs from call to call. For
    // example, uid u with ids p1 and p2 gives uid = ? AND id NOT IN (?,?), binding u at 1, p1 at 2
    // and p2 at 3.
    _stringBuilder.append("DELETE FROM posts WHERE uid = ? AND id NOT IN (")
    val _inputSize: Int = keepIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uid)
      // Ids start at index 2 because index 1 holds the uid.
      _argIndex = 2
      for (_item: String in keepIds) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of that uid, whatever its id.
   */
  public override suspend fun deleteAllPostsForUser(uid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, uid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * An id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(postId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, postId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __readPosts(_stmt: SQLiteStatement): List<PostEntity> {
    // Columns are looked up by name once per query, so the column order of SELECT * does not
    // matter. A missing column throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
    val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
    val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
    val _columnIndexOfGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt, "googleProfilePictureUrl")
    val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfGiftsCount: Int = getColumnIndexOrThrow(_stmt, "giftsCount")
    val _columnIndexOfIsGifted: Int = getColumnIndexOrThrow(_stmt, "isGifted")
    val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
    val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
    val _columnIndexOfMediaUrl: Int = getColumnIndexOrThrow(_stmt, "mediaUrl")
    val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
    val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
    val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
    val _columnIndexOfHeartCount: Int = getColumnIndexOrThrow(_stmt, "heartCount")
    val _columnIndexOfInspiringCount: Int = getColumnIndexOrThrow(_stmt, "inspiringCount")
    val _columnIndexOfEpicCount: Int = getColumnIndexOrThrow(_stmt, "epicCount")
    val _columnIndexOfMyReaction: Int = getColumnIndexOrThrow(_stmt, "myReaction")
    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
    val _result: MutableList<PostEntity> = mutableListOf()
    while (_stmt.step()) {
      // id and uid are read without a null check, since the binder always writes text for them.
      val _tmpId: String = _stmt.getText(_columnIndexOfId)
      val _tmpUid: String = _stmt.getText(_columnIndexOfUid)
      val _tmpUsername: String?
      if (_stmt.isNull(_columnIndexOfUsername)) {
        _tmpUsername = null
      } else {
        _tmpUsername = _stmt.getText(_columnIndexOfUsername)
      }
      val _tmpAvatarUrl: String?
      if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
        _tmpAvatarUrl = null
      } else {
        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
      }
      val _tmpGoogleProfilePictureUrl: String?
      if (_stmt.isNull(_columnIndexOfGoogleProfilePictureUrl)) {
        _tmpGoogleProfilePictureUrl = null
      } else {
        _tmpGoogleProfilePictureUrl = _stmt.getText(_columnIndexOfGoogleProfilePictureUrl)
      }
      val _tmpText: String?
      if (_stmt.isNull(_columnIndexOfText)) {
        _tmpText = null
      } else {
        _tmpText = _stmt.getText(_columnIndexOfText)
      }
      val _tmpTimestamp: Long = _stmt.getLong(_columnIndexOfTimestamp)
      // toInt keeps only the low 32 bits, so a stored value beyond the Int range wraps; for
      // example, 2147483648 reads back as -2147483648.
      val _tmpGiftsCount: Int = _stmt.getLong(_columnIndexOfGiftsCount).toInt()
      val _tmpIsGifted: Boolean = _stmt.getLong(_columnIndexOfIsGifted).toInt() != 0
      val _tmpPhotoUrl: String?
      if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
        _tmpPhotoUrl = null
      } else {
        _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
      }
      val _tmpMediaType: String?
      if (_stmt.isNull(_columnIndexOfMediaType)) {
        _tmpMediaType = null
      } else {
        _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
      }
      val _tmpMediaUrl: String?
      if (_stmt.isNull(_columnIndexOfMediaUrl)) {
        _tmpMediaUrl = null
      } else {
        _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
      }
      val _tmpVideoUrl: String?
      if (_stmt.isNull(_columnIndexOfVideoUrl)) {
        _tmpVideoUrl = null
      } else {
        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
      }
      val _tmpPosterUrl: String?
      if (_stmt.isNull(_columnIndexOfPosterUrl)) {
        _tmpPosterUrl = null
      } else {
        _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
      }
      val _tmpExpiresAt: Long?
      if (_stmt.isNull(_columnIndexOfExpiresAt)) {
        _tmpExpiresAt = null
      } else {
        _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
      }
      val _tmpHeartCount: Int = _stmt.getLong(_columnIndexOfHeartCount).toInt()
      val _tmpInspiringCount: Int = _stmt.getLong(_columnIndexOfInspiringCount).toInt()
      val _tmpEpicCount: Int = _stmt.getLong(_columnIndexOfEpicCount).toInt()
      val _tmpMyReaction: String?
      if (_stmt.isNull(_columnIndexOfMyReaction)) {
        _tmpMyReaction = null
      } else {
        _tmpMyReaction = _stmt.getText(_columnIndexOfMyReaction)
      }
      val _tmpCountry: String?
      if (_stmt.isNull(_columnIndexOfCountry)) {
        _tmpCountry = null
      } else {
        _tmpCountry = _stmt.getText(_columnIndexOfCountry)
      }
      // Arguments go to the PostEntity constructor by position, in the table's column order, so
      // reordering the class's properties means changing this call.
      _result.add(PostEntity(_tmpId,_tmpUid,_tmpUsername,_tmpAvatarUrl,_tmpGoogleProfilePictureUrl,_tmpText,_tmpTimestamp,_tmpGiftsCount,_tmpIsGifted,_tmpPhotoUrl,_tmpMediaType,_tmpMediaUrl,_tmpVideoUrl,_tmpPosterUrl,_tmpExpiresAt,_tmpHeartCount,_tmpInspiringCount,_tmpEpicCount,_tmpMyReaction,_tmpCountry))
    }
    // Rows come back in the query's ORDER BY order; a query with no rows gives an empty list.
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps to text, a long or null.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
