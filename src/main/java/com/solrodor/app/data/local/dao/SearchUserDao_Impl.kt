package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solrodor.app.data.local.entities.SearchUserEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SearchUserDao_Impl(
  __db: RoomDatabase,
) : SearchUserDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSearchUserEntity: EntityInsertAdapter<SearchUserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSearchUserEntity = object : EntityInsertAdapter<SearchUserEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `search_results` (`uid`,`username`,`avatarUrl`,`googleProfilePictureUrl`,`bio`,`gender`,`birthday`,`searchTimestamp`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SearchUserEntity) {
        statement.bindText(1, entity.uid)
        statement.bindText(2, entity.username)
        val _tmpAvatarUrl: String? = entity.avatarUrl
        if (_tmpAvatarUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAvatarUrl)
        }
        val _tmpGoogleProfilePictureUrl: String? = entity.googleProfilePictureUrl
        if (_tmpGoogleProfilePictureUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGoogleProfilePictureUrl)
        }
        val _tmpBio: String? = entity.bio
        if (_tmpBio == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBio)
        }
        val _tmpGender: String? = entity.gender
        if (_tmpGender == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpGender)
        }
        val _tmpBirthday: String? = entity.birthday
        if (_tmpBirthday == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBirthday)
        }
        statement.bindLong(8, entity.searchTimestamp)
      }
    }
  }

  public override suspend fun insertSearchResult(user: SearchUserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSearchUserEntity.insert(_connection, user)
  }

  public override fun getRecentSearches(): Flow<List<SearchUserEntity>> {
    val _sql: String = "SELECT * FROM search_results ORDER BY searchTimestamp DESC"
    return createFlow(__db, false, arrayOf("search_results")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt, "googleProfilePictureUrl")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfBirthday: Int = getColumnIndexOrThrow(_stmt, "birthday")
        val _columnIndexOfSearchTimestamp: Int = getColumnIndexOrThrow(_stmt, "searchTimestamp")
        val _result: MutableList<SearchUserEntity> = mutableListOf<SearchUserEntity>()
        while (_stmt.step()) {
          val _item: SearchUserEntity
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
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
          val _tmpBio: String?
          if (_stmt.isNull(_columnIndexOfBio)) {
            _tmpBio = null
          } else {
            _tmpBio = _stmt.getText(_columnIndexOfBio)
          }
          val _tmpGender: String?
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender)
          }
          val _tmpBirthday: String?
          if (_stmt.isNull(_columnIndexOfBirthday)) {
            _tmpBirthday = null
          } else {
            _tmpBirthday = _stmt.getText(_columnIndexOfBirthday)
          }
          val _tmpSearchTimestamp: Long
          _tmpSearchTimestamp = _stmt.getLong(_columnIndexOfSearchTimestamp)
          _item = SearchUserEntity(
            uid = _tmpUid,
            username = _tmpUsername,
            avatarUrl = _tmpAvatarUrl,
            googleProfilePictureUrl = _tmpGoogleProfilePictureUrl,
            bio = _tmpBio,
            gender = _tmpGender,
            birthday = _tmpBirthday,
            searchTimestamp = _tmpSearchTimestamp,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearHistory(): Unit {
    val _sql: String = "DELETE FROM search_results"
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
