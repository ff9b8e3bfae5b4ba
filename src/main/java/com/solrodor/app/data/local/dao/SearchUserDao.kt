/*
 * Room access to the saved search results: saving a user overwrites any row with the same key, and
 * the history is read as a live list.
 */
package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solrodor.app.data.local.entities.SearchUserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSearchResult(user: SearchUserEntity)

    /**
     * Newest searches come first, and the Flow emits again whenever search_results changes.
     */
    @Query("SELECT * FROM search_results ORDER BY searchTimestamp DESC")
    fun getRecentSearches(): Flow<List<SearchUserEntity>>

    @Query("DELETE FROM search_results")
    suspend fun clearHistory()
}
