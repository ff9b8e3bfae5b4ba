/*
 * Wraps a source flow so each list of recent-search entities it emits reaches the downstream
 * collector as a list of DTOs.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.SearchUserDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProfileRepositoryGetRecentSearchesMap(
    private val source: Flow<Any?>
) : Flow<List<SearchUserDto>> {
    override suspend fun collect(collector: FlowCollector<List<SearchUserDto>>) {
        val collector = ProfileRepositoryGetRecentSearchesMapCollector<Any?>(collector)
        source.collect(collector)
    }
}
