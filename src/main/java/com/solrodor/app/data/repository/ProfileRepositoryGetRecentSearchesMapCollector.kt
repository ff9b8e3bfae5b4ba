/*
 * Receives each value from the source flow, converts it to a list of search-user DTOs and passes
 * that downstream.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.SearchUserEntity
import com.solrodor.app.data.local.entities.toDto
import com.solrodor.app.data.models.SearchUserDto
import kotlinx.coroutines.flow.FlowCollector

class ProfileRepositoryGetRecentSearchesMapCollector<T>(
    private val collector: FlowCollector<List<SearchUserDto>>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Entries keep their order, and an empty list is forwarded as an empty list.
        collector.emit((value as List<SearchUserEntity>).map { it.toDto() })
    }
}
