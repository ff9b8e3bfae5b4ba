/*
 * Drives the chat list screen. The repository's chat list flow, collected from construction on, is
 * the only thing that puts chats into the UI state. Refresh, pin, delete and push-triggered
 * reloads just call the repository and record any error, relying on that flow to deliver the
 * updated list. Search results are kept in a separate state so typing a query never disturbs the
 * list. The init block starts the collector first, then an automatic refresh, then push
 * observation.
 */
package com.solrodor.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.push.ChatEventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val eventBus: ChatEventBus,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Holds loading and refreshing flags, the current chats and the latest error message shown on
     * the list screen.
     */
    private val _uiState = MutableStateFlow(ChatListUiState())
    val uiState: StateFlow<ChatListUiState> = _uiState.asStateFlow()

    private val _searchState = MutableStateFlow(ChatSearchUiState())
    val searchState: StateFlow<ChatSearchUiState> = _searchState.asStateFlow()

    /**
     * Keeps the running search so the next query can cancel it before starting its own.
     */
    private var searchJob: Job? = null

    /**
     * The UID of the signed-in user, resolved eagerly; null until the first value arrives.
     */
    val currentUid: StateFlow<String?> = flow { emit(authRepository.getUid()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        // Any emission clears isLoading, an empty list included, so the first-load spinner ends as
        // soon as the flow yields anything.
        viewModelScope.launch {
            repository.getChatListFlow().collect { chats ->
                _uiState.update {
                    it.copy(isLoading = false, chats = chats)
                }
            }
        }

        // Passes false, so the repository call here is made with its non-forced argument and a
        // failure stays silent once chats are showing.
        refresh(isManualRefresh = false)
        observePushEvents()
    }

    /**
     * Requests a forced reload of the chat list when the screen starts.
     */
    fun onScreenStarted() {
        viewModelScope.launch {
            repository.getChatList(true)
        }
    }

    /**
     * A manual refresh shows the refreshing indicator, while an automatic one shows the loading
     * indicator only when no chats are shown yet. Errors follow the same rule: with 5 chats on
     * screen, a failed automatic refresh sets no message and the list stays as it is.
     */
    fun refresh(isManualRefresh: Boolean = true) {
        viewModelScope.launch {
            if (isManualRefresh) {
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            } else if (_uiState.value.chats.isEmpty()) {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }

            try {
                val result = repository.getChatList(isManualRefresh)
                // Success needs no state change here because the repository's new data arrives
                // through the flow collected in init.
                when (result) {
                    is ApiResult.Success -> { /* handled via flow */ }
                    is ApiResult.Error -> {
                        if (isManualRefresh || _uiState.value.chats.isEmpty()) {
                            _uiState.update { it.copy(errorMessage = result.message) }
                        }
                    }
                }
            } catch (e: Exception) {
                if (isManualRefresh || _uiState.value.chats.isEmpty()) {
                    _uiState.update { it.copy(errorMessage = e.message) }
                }
            } finally {
                // Runs after success, error or a caught exception, so neither indicator is left
                // on.
                _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
            }
        }
    }

    fun setPinned(chatId: String, pinned: Boolean) {
        viewModelScope.launch {
            // pinChat gets the id plus true, while unpinChat gets only the id. Success again shows
            // up through the chat list flow.
            val result = if (pinned) repository.pinChat(chatId, true) else repository.unpinChat(chatId)
            if (result is ApiResult.Error) {
                _uiState.update { it.copy(errorMessage = result.message) }
            }
        }
    }

    fun deleteChat(chatId: String) {
        viewModelScope.launch {
            val result = repository.deleteChat(chatId)
            if (result is ApiResult.Error) {
                _uiState.update { it.copy(errorMessage = result.message) }
            }
        }
    }

    fun search(query: String) {
        searchJob?.cancel()
        // The query is stored before the blank check, but a blank query then resets the whole
        // search state, query included.
        _searchState.value = _searchState.value.copy(query = query)
        if (query.isBlank()) {
            _searchState.value = ChatSearchUiState()
            return
        }
        
        // Because the previous job was cancelled above, its result is not written once
        // cancellation reaches it.
        searchJob = viewModelScope.launch {
            _searchState.value = _searchState.value.copy(isLoading = true)
            when (val result = repository.searchChats(query)) {
                is ApiResult.Success -> {
                    _searchState.value = _searchState.value.copy(
                        isLoading = false,
                        response = result.data
                    )
                }
                is ApiResult.Error -> {
                    // On error, the previous response is cleared so it does not stand for this query.
                    _searchState.value = _searchState.value.copy(isLoading = false, response = null)
                }
            }
        }
    }

    private fun observePushEvents() {
        viewModelScope.launch {
            // collectLatest cancels an unfinished reload when a newer event arrives, so a burst of
            // new messages ends with one completed reload. Any other event type is ignored.
            eventBus.events.collectLatest { event ->
                when (event) {
                    is ChatEvent.NewMessage -> {
                        // Reload the chat list so a new message shows up in its summary.
                        repository.getChatList(true)
                    }
                    else -> Unit
                }
            }
        }
    }
}
