package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.R
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.DownloadCardStatusResponse
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.network.UploadException
import com.solrodor.app.data.repository.DownloadCardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DownloadCardViewModel @Inject constructor(
    private val repository: DownloadCardRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(DownloadCardUiState())
    val uiState: StateFlow<DownloadCardUiState> = _uiState.asStateFlow()

    /**
     * Status loads once on creation; calling loadStatus again acts as a retry.
     */
    init {
        loadStatus()
    }

    fun loadStatus() {
        viewModelScope.launch {
            // Any earlier error is cleared at the start so a retry does not keep showing stale
            // text.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val status = repository.getStatus()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        statusResponse = status
                    )
                }
            } catch (e: Exception) {
                val message = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    // Falls back to a local string when the exception has no message.
                    e.message ?: context.getString(R.string.error_refresh_failed)
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = DownloadCardUiError.General(message)
                    )
                }
            }
        }
    }

    fun activateCard() {
        viewModelScope.launch {
            _uiState.update { it.copy(isActivating = true, error = null) }
            try {
                val response = repository.activateCard()
                // The activation reply already carries the card fields, so the status is rebuilt
                // from it rather than fetched again.
                val statusResponse = DownloadCardStatusResponse(
                    active = response.active,
                    expiresAt = response.expiresAt,
                    activatedAt = response.activatedAt,
                    priceUsdt = response.priceUsdt
                )
                _uiState.update {
                    it.copy(
                        isActivating = false,
                        statusResponse = statusResponse,
                        showSuccess = true
                    )
                }
            } catch (e: Exception) {
                // An empty string lets the message checks run even when the exception has no
                // message.
                val rawMessage = e.message ?: ""
                // Non-API errors and null codes become an empty string, so every contains check
                // below is simply false instead of needing a null guard.
                val code =
                    (if (e is ApiException) e.error.code else null)
                        .orEmpty()

                // Any hint of a 402 / low balance in code, message or error body counts as insufficient funds
                val insufficientBalance =
                    code.contains("INSUFFICIENT", ignoreCase = true) ||
                        code.contains("402") ||
                        rawMessage.contains("402", ignoreCase = true) ||
                        rawMessage.contains("insufficient", ignoreCase = true) ||
                        rawMessage.contains("balance", ignoreCase = true) ||
                        (e is UploadException && (e.code == 402 || e.error.contains("insufficient", ignoreCase = true))) ||
                        (e is ApiException && e.error.fallbackMessage.contains("insufficient", ignoreCase = true))

                // A balance failure always shows the fixed local message, never the server text,
                // so the UI can offer a distinct path for it.
                val error = if (insufficientBalance) {
                    DownloadCardUiError.InsufficientBalance(
                        context.getString(R.string.media_card_insufficient_balance_msg)
                    )
                } else {
                    val message = if (e is ApiException) {
                        ErrorMapper.getFormattedMessage(context, e.error)
                    } else {
                        rawMessage.ifBlank { "Activation failed" }
                    }
                    DownloadCardUiError.General(message)
                }
                _uiState.update {
                    // On failure the previous statusResponse is kept, so the card still shows its
                    // last known state.
                    it.copy(isActivating = false, error = error)
                }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun dismissSuccessConfirmation() {
        _uiState.update { it.copy(showSuccess = false) }
    }
}
