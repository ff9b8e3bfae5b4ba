/*
 * Keeps the user's session list in a state flow that the UI observes, fetching it when the view
 * model is created and whenever loadSessions runs. Revoking one session, or all other sessions,
 * calls the API and reloads the list on success. A failed reply or a thrown exception replaces the
 * state with an Error that carries the HTTP code or the exception message. Each call launches its
 * own coroutine in viewModelScope, so calls may overlap.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.RevokeSessionRequest
import com.solrodor.app.data.network.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    /**
     * Starts as Loading, so observers see a loading state before the first fetch from init
     * completes.
     */
    private val _uiState = MutableStateFlow<SessionsUiState>(SessionsUiState.Loading)
    val uiState: StateFlow<SessionsUiState> = _uiState

    init {
        loadSessions()
    }

    fun loadSessions() {
        viewModelScope.launch {
            _uiState.value = SessionsUiState.Loading
            try {
                val response = apiService.getSessionsList()
                if (response.isSuccessful) {
                    // A successful reply without a body becomes Success with an empty list, not an
                    // Error.
                    val sessions = response.body()?.sessions ?: emptyList()
                    _uiState.value = SessionsUiState.Success(sessions)
                } else {
                    _uiState.value = SessionsUiState.Error("Failed to load sessions: ${response.code()}")
                }
            } catch (e: Exception) {
                // Any exception from the request becomes Error, and a null message is shown as
                // "Unknown error".
                _uiState.value = SessionsUiState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun revokeSession(sessionId: String) {
        viewModelScope.launch {
            try {
                // Loading is not set here, so the current list stays visible until the reload in
                // loadSessions sets Loading.
                val response = apiService.revokeSession(RevokeSessionRequest(sessionId))
                // A non-success reply, like an exception, is reported as an error.
                if (response.isSuccessful) {
                    // Reload sessions after revoking one
                    loadSessions()
                } else {
                    _uiState.value = SessionsUiState.Error("Failed to revoke session: ${response.code()}")
                }
            } catch (e: Exception) {
                _uiState.value = SessionsUiState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun revokeAllOtherSessions() {
        viewModelScope.launch {
            try {
                val response = apiService.revokeAllOtherSessions()
                if (response.isSuccessful) {
                    loadSessions()
                } else {
                    _uiState.value = SessionsUiState.Error("Failed to revoke other sessions: ${response.code()}")
                }
            } catch (e: Exception) {
                _uiState.value = SessionsUiState.Error(e.message ?: "Unknown error")
            }
        }
    }
}
