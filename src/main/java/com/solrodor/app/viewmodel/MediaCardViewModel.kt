/*
 * Keeps the media card screen state in one StateFlow and fetches the card status as soon as the
 * view model is created. Loading and activation each launch a coroutine in viewModelScope. Each
 * one sets its busy flag and clears the earlier error, then calls the repository. It either stores
 * the returned status or turns the failure into a MediaCardUiError. Every write goes through
 * update with copy, so fields a step doesn't name keep their values.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.R
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.MediaCardStatusResponse
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.repository.MediaCardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MediaCardViewModel @Inject constructor(
    private val repository: MediaCardRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(MediaCardUiState())
    val uiState: StateFlow<MediaCardUiState> = _uiState.asStateFlow()

    /**
     * Runs on creation, so the screen gets the loading state and then the status without any
     * explicit call.
     */
    init {
        loadStatus()
    }

    fun loadStatus() {
        viewModelScope.launch {
            // Status is not reset, so old data stays visible during a refresh while the previous
            // error is hidden.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val status = repository.getMediaCardStatus()
                _uiState.update { it.copy(isLoading = false, status = status) }
            } catch (e: Exception) {
                // An ApiException goes through ErrorMapper. Any other exception shows its own
                // message, or the refresh-failed string when that message is null.
                val errorMessage = if (e is ApiException) ErrorMapper.getFormattedMessage(context, e.error) else e.message ?: context.getString(R.string.error_refresh_failed)
                _uiState.update { it.copy(isLoading = false, error = MediaCardUiError.General(errorMessage)) }
            }
        }
    }

    fun activateCard() {
        viewModelScope.launch {
            _uiState.update { it.copy(isActivating = true, error = null) }
            try {
                val activated = repository.activateMediaCard()
                 // Re-map to MediaCardStatusResponse for simplified UI updates
                 val newStatus = MediaCardStatusResponse(
                     active = activated.active,
                     postsRemaining = activated.postsRemaining,
                     postsTotal = activated.postsTotal,
                     activatedAt = activated.activatedAt,
                     cycleStartAt = activated.cycleStartAt,
                     nextRefreshAt = activated.nextRefreshAt
                 )

                // The confirmation stays true until dismissSuccessConfirmation sets it back to
                // false.
                _uiState.update { it.copy(isActivating = false, status = newStatus, showSuccessConfirmation = true) }
            } catch (e: Exception) {
                val uiError = if (e is ApiException) {
                    // A null code becomes empty, so only the message test can then pick the
                    // balance case.
                    val code = e.error.code ?: ""
                    val message = e.error.fallbackMessage
                    
                    // Matching is by substring, so a code like "PAYMENT_402" or a fallbackMessage
                    // containing "Insufficient funds" gives the fixed localized balance text
                    // instead of the mapped server message.
                    if (code.contains("INSUFFICIENT", ignoreCase = true) || 
                        code.contains("402") || 
                        message.contains("insufficient", ignoreCase = true)) {
                        MediaCardUiError.InsufficientBalance(context.getString(R.string.media_card_insufficient_balance_msg))
                    } else {
                        MediaCardUiError.General(ErrorMapper.getFormattedMessage(context, e.error))
                    }
                } else {
                    MediaCardUiError.General(e.message ?: "Activation failed")
                }
                
                // Status is left as it was, so a failed activation keeps showing the
                // pre-activation card state.
                _uiState.update { it.copy(isActivating = false, error = uiError) }
            }
        }
    }

    /**
     * Only the error is reset, and the busy flags and status are left untouched.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun dismissSuccessConfirmation() {
        _uiState.update { it.copy(showSuccessConfirmation = false) }
    }
}
