/*
 * Gives the notifications screen a paged list and a refresh flag. cachedIn(viewModelScope) shares
 * one paging stream across collectors and keeps loaded pages through configuration changes until
 * the view model is cleared. refresh() raises isRefreshing while the unread counts reload. The
 * mark-as-read calls run in viewModelScope and report nothing back.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.solrodor.app.data.local.entities.NotificationEntity
import com.solrodor.app.data.repository.NotificationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val repository: NotificationRepository
) : ViewModel() {

    val notificationsState: Flow<PagingData<NotificationEntity>> =
        repository.getNotificationsStream().cachedIn(viewModelScope)

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /** The screen refreshes the paged list itself; this updates the unread counts. */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                repository.refreshUnreadCount()
            } finally {
                // This is in finally so the flag drops even when the refresh throws.
                _isRefreshing.value = false
            }
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch { repository.markAllAsRead() }
    }

    fun markAsRead(id: String) {
        viewModelScope.launch { repository.markAsRead(id) }
    }
}
