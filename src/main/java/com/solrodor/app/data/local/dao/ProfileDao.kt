/*
 * Declares Room access to cached user profiles in the profiles table, which are looked up and
 * deleted by uid.
 */
package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.ProfileEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: ProfileEntity)

    /**
     * The Flow form emits again whenever the profiles table changes, while getProfileOnce reads a
     * single time; both give null when no row has that uid.
     */
    @Query("SELECT * FROM profiles WHERE uid = :uid")
    fun getProfile(uid: String): Flow<ProfileEntity?>

    @Query("SELECT * FROM profiles WHERE uid = :uid")
    suspend fun getProfileOnce(uid: String): ProfileEntity?

    @Query("DELETE FROM profiles WHERE uid = :uid")
    suspend fun deleteProfile(uid: String)
}
