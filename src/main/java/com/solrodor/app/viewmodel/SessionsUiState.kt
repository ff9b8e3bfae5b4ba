/*
 * Models what a sessions screen shows: loading, a session list, or an error message.
 */
package com.solrodor.app.viewmodel

import com.solrodor.app.data.models.SessionDto

sealed class SessionsUiState {
    object Loading : SessionsUiState()
    data class Success(val sessions: List<SessionDto>) : SessionsUiState()
    data class Error(val message: String) : SessionsUiState()
}
