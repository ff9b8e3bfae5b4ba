/*
 * Implements ProfileDao over a RoomDatabase, storing ProfileEntity rows in the profiles table.
 * Writes go through an insert adapter built once in init, whose bind fills fourteen placeholders
 * in the order of its INSERT OR REPLACE column list. getProfile and getProfileOnce run the same
 * SELECT with two copies of the row-to-entity mapping, so a new column must be added to the
 * adapter's SQL, bind and both readers. getProfile wraps its read in a Flow that reruns on changes
 * to profiles, while the other methods run once through performSuspending.
 */
package com.solrodor.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.solrodor.app.data.local.entities.ProfileEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class ProfileDao_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  /**
   * Kept so every method can get connections and, for getProfile, register the table to watch.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by every insertProfile call.
   */
  private val __insertAdapterOfProfileEntity: EntityInsertAdapter<ProfileEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfProfileEntity = object : EntityInsertAdapter<ProfileEntity>() {
      // INSERT OR REPLACE removes any existing row that clashes on a unique key and inserts the
      // new one. A second insert for the same profile therefore overwrites every column, including
      // ones that are now null.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `profiles` (`uid`,`email`,`username`,`bio`,`gender`,`birthday`,`avatarUrl`,`googleProfilePictureUrl`,`friendsCount`,`giftsCount`,`postsJson`,`medalsJson`,`lastUpdated`,`country`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each position matches the column list above: uid is 1 and country is 14. Nullable String
      // fields become SQL NULL when null, while uid, both counts and lastUpdated are non-null and
      // are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.uid)
        // A null email is stored as NULL in column 2, not as an empty string, and the readers turn
        // it back into null, so null survives a round trip.
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpEmail)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpUsername)
        }
        val _tmpBio: String? = entity.bio
        if (_tmpBio == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBio)
        }
        val _tmpGender: String? = entity.gender
        if (_tmpGender == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpGender)
        }
        val _tmpBirthday: String? = entity.birthday
        if (_tmpBirthday == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpBirthday)
        }
        val _tmpAvatarUrl: String? = entity.avatarUrl
        if (_tmpAvatarUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAvatarUrl)
        }
        val _tmpGoogleProfilePictureUrl: String? = entity.googleProfilePictureUrl
        if (_tmpGoogleProfilePictureUrl == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpGoogleProfilePictureUrl)
        }
        // The Int counts are widened to Long because SQLite binds integers as 64-bit values; a
        // count of 12 is stored as 12.
        statement.bindLong(9, entity.friendsCount.toLong())
        statement.bindLong(10, entity.giftsCount.toLong())
        val _tmpPostsJson: String? = entity.postsJson
        if (_tmpPostsJson == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPostsJson)
        }
        val _tmpMedalsJson: String? = entity.medalsJson
        if (_tmpMedalsJson == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpMedalsJson)
        }
        // lastUpdated is already a Long and is bound unchanged.
        statement.bindLong(13, entity.lastUpdated)
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpCountry)
        }
      }
    }
  }

  /**
   * Asks for a writable connection inside a transaction; the adapter prepares the INSERT OR
   * REPLACE, binds profile and runs it.
   */
  public override suspend fun insertProfile(profile: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProfileEntity.insert(_connection, profile)
  }

  /**
   * Returns a cold Flow. Each collector gets the current row, or null if there is none, and a
   * fresh read after each write to the profiles table, including writes for other uids.
   */
  public override fun getProfile(uid: String): Flow<ProfileEntity?> {
    val _sql: String = "SELECT * FROM profiles WHERE uid = ?"
    // The false flag runs each read without a transaction; the array names the tables whose
    // changes trigger a new read.
    return createFlow(__db, false, arrayOf("profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        // Column positions are looked up by name on each run, so the mapping does not depend on
        // the order of SELECT *. A renamed or dropped column throws here.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfBirthday: Int = getColumnIndexOrThrow(_stmt, "birthday")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt,
            "googleProfilePictureUrl")
        val _columnIndexOfFriendsCount: Int = getColumnIndexOrThrow(_stmt, "friendsCount")
        val _columnIndexOfGiftsCount: Int = getColumnIndexOrThrow(_stmt, "giftsCount")
        val _columnIndexOfPostsJson: Int = getColumnIndexOrThrow(_stmt, "postsJson")
        val _columnIndexOfMedalsJson: Int = getColumnIndexOrThrow(_stmt, "medalsJson")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        // Only the first row that step() yields is mapped; when no row matches, the Flow emits
        // null.
        val _result: ProfileEntity?
        if (_stmt.step()) {
          val _tmpUid: String
          // uid is read with no isNull check because its field is a non-null String.
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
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
          val _tmpFriendsCount: Int
          // SQLite returns integers as Long; toInt narrows the value to the entity's Int field,
          // keeping the low 32 bits.
          _tmpFriendsCount = _stmt.getLong(_columnIndexOfFriendsCount).toInt()
          val _tmpGiftsCount: Int
          _tmpGiftsCount = _stmt.getLong(_columnIndexOfGiftsCount).toInt()
          val _tmpPostsJson: String?
          if (_stmt.isNull(_columnIndexOfPostsJson)) {
            _tmpPostsJson = null
          } else {
            _tmpPostsJson = _stmt.getText(_columnIndexOfPostsJson)
          }
          val _tmpMedalsJson: String?
          if (_stmt.isNull(_columnIndexOfMedalsJson)) {
            _tmpMedalsJson = null
          } else {
            _tmpMedalsJson = _stmt.getText(_columnIndexOfMedalsJson)
          }
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          // Named arguments pair each value read with its field, so the order of the constructor
          // parameters does not matter here.
          _result = ProfileEntity(
            uid = _tmpUid,
            email = _tmpEmail,
            username = _tmpUsername,
            bio = _tmpBio,
            gender = _tmpGender,
            birthday = _tmpBirthday,
            avatarUrl = _tmpAvatarUrl,
            googleProfilePictureUrl = _tmpGoogleProfilePictureUrl,
            friendsCount = _tmpFriendsCount,
            giftsCount = _tmpGiftsCount,
            postsJson = _tmpPostsJson,
            medalsJson = _tmpMedalsJson,
            lastUpdated = _tmpLastUpdated,
            country = _tmpCountry,
          )
        } else {
          _result = null
        }
        // The if/else above sets _result on every path, so the block yields either the mapped
        // entity or null.
        _result
      } finally {
        // The statement is closed even when a read or getColumnIndexOrThrow throws, so it is not
        // left open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and mapping as getProfile, but reads once and returns null when no row has
   * uid.
   */
  public override suspend fun getProfileOnce(uid: String): ProfileEntity? {
    val _sql: String = "SELECT * FROM profiles WHERE uid = ?"
    // The true and false flags ask for a read-only connection with no transaction, which is enough
    // for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfBirthday: Int = getColumnIndexOrThrow(_stmt, "birthday")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfGoogleProfilePictureUrl: Int = getColumnIndexOrThrow(_stmt,
            "googleProfilePictureUrl")
        val _columnIndexOfFriendsCount: Int = getColumnIndexOrThrow(_stmt, "friendsCount")
        val _columnIndexOfGiftsCount: Int = getColumnIndexOrThrow(_stmt, "giftsCount")
        val _columnIndexOfPostsJson: Int = getColumnIndexOrThrow(_stmt, "postsJson")
        val _columnIndexOfMedalsJson: Int = getColumnIndexOrThrow(_stmt, "medalsJson")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        // As in getProfile, a second matching row is never read.
        val _result: ProfileEntity?
        if (_stmt.step()) {
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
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
          val _tmpFriendsCount: Int
          // friendsCount and giftsCount are read without an isNull check, matching their non-null
          // Int fields.
          _tmpFriendsCount = _stmt.getLong(_columnIndexOfFriendsCount).toInt()
          val _tmpGiftsCount: Int
          _tmpGiftsCount = _stmt.getLong(_columnIndexOfGiftsCount).toInt()
          val _tmpPostsJson: String?
          if (_stmt.isNull(_columnIndexOfPostsJson)) {
            _tmpPostsJson = null
          } else {
            _tmpPostsJson = _stmt.getText(_columnIndexOfPostsJson)
          }
          val _tmpMedalsJson: String?
          if (_stmt.isNull(_columnIndexOfMedalsJson)) {
            _tmpMedalsJson = null
          } else {
            _tmpMedalsJson = _stmt.getText(_columnIndexOfMedalsJson)
          }
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          _result = ProfileEntity(
            uid = _tmpUid,
            email = _tmpEmail,
            username = _tmpUsername,
            bio = _tmpBio,
            gender = _tmpGender,
            birthday = _tmpBirthday,
            avatarUrl = _tmpAvatarUrl,
            googleProfilePictureUrl = _tmpGoogleProfilePictureUrl,
            friendsCount = _tmpFriendsCount,
            giftsCount = _tmpGiftsCount,
            postsJson = _tmpPostsJson,
            medalsJson = _tmpMedalsJson,
            lastUpdated = _tmpLastUpdated,
            country = _tmpCountry,
          )
        } else {
          // When no row matches, the caller gets null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the stored row for uid; if none exists, the DELETE changes nothing and raises no
   * error.
   */
  public override suspend fun deleteProfile(uid: String) {
    val _sql: String = "DELETE FROM profiles WHERE uid = ?"
    // Uses a write connection inside a transaction, the same as insertProfile.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        // step() executes the DELETE; the number of rows removed is not passed back to the caller.
        _stmt.step()
      } finally {
        // Closed in finally so a failed DELETE still releases the statement.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to TEXT or INTEGER, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
