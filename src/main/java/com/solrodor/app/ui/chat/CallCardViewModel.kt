/*
 * Keeps the call-card screen state in one StateFlow and fills it from ChatRepository. Loading
 * starts in init and is skipped while card types are present and under five minutes old. A
 * purchase sets purchaseLoading and calls the repository; on success it stores the card and forces
 * a reload. Failures become a CallCardError carrying the card type name, and the screen resets
 * error and purchaseSuccess through the two clear methods.
 */
package com.solrodor.app.ui.chat

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.solrodor.app.R
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.remote.ApiResult

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CallCardViewModel @Inject constructor(
    private val repository: ChatRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CallCardUiState())
    val uiState: StateFlow<CallCardUiState> = _uiState.asStateFlow()

    /**
     * Set only after a successful fetch, so a failed load never starts the cache window; 0 means
     * nothing has loaded yet.
     */
    private var lastLoadedAt = 0L
    private val CARD_CACHE_TTL_MS = 5 * 60 * 1000L // 5 minutes

    init {
        loadCards()
    }

    fun loadCards(forceRefresh: Boolean = false) {
        val now = System.currentTimeMillis()
        // Example: if cards loaded at t=0 and this runs at t=200000 without force, types are
        // present and 200000 < 300000, so it returns; at t=300000 it fetches again.
        if (!forceRefresh && _uiState.value.cardTypes.isNotEmpty() && (now - lastLoadedAt) < CARD_CACHE_TTL_MS) {
            return
        }
        viewModelScope.launch {
            // Show loading on initial load, not on refresh
            if (_uiState.value.cardTypes.isEmpty()) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }
            // Each call launches its own coroutine, so overlapping calls both reach the repository
            // and the last one to finish writes the state.
            when (val result = repository.getCallCardList()) {
                is ApiResult.Success -> {
                    lastLoadedAt = System.currentTimeMillis()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            cardTypes = result.data.types,
                            myCards = result.data.myCards,
                            callCardsPaused = result.data.callCardsPaused,
                            periodResetsAt = result.data.periodResetsAt,
                        )
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        // Prefers the structured API error and falls back to the raw message;
                        // loaded cards are kept, so earlier data stays visible after a failed
                        // refresh.
                        it.copy(isLoading = false, error = result.apiError?.let { CallCardError.Api(it) } ?: CallCardError.Raw(result.message))
                    }
                }
            }
        }
    }

    fun purchaseCard(cardTypeId: String) {
        // The id match ignores case.
        val selectedType = _uiState.value.cardTypes.find { it.id.equals(cardTypeId, ignoreCase = true) }
        // Falls back to 5.0 when no loaded type matches, for example before the first load
        // finishes.
        val minutes = selectedType?.priceUSDT ?: 5.0
        val typeName = when (cardTypeId.lowercase()) {
            "voice" -> context.getString(R.string.chat_voice)
            "video" -> context.getString(R.string.chat_video)
            else -> "Mirror"
        }
        viewModelScope.launch {
            // Clears the previous error and success first, so a stale result never shows during a
            // new purchase.
            _uiState.update { it.copy(purchaseLoading = true, error = null, purchaseSuccess = null) }
            when (val result = repository.purchaseCallCard(cardTypeId, minutes)) {
                is ApiResult.Success -> {
                    if (result.data.success) {
                        _uiState.update { it.copy(purchaseSuccess = result.data.card, purchaseLoading = false) }
                        // Forces a fetch past the cache so myCards includes the new card.
                        loadCards(forceRefresh = true)
                    } else {
                        // A rejected purchase without a reason gets a generic message that carries
                        // no type name.
                        _uiState.update { it.copy(error = result.data.reason?.let { CallCardError.Raw(it, typeName) } ?: CallCardError.Raw("Purchase failed"), purchaseLoading = false) }
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(error = result.apiError?.let { CallCardError.Api(it, typeName) } ?: CallCardError.Raw(result.message, typeName), purchaseLoading = false) }
                }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun clearPurchaseSuccess() {
        _uiState.update { it.copy(purchaseSuccess = null) }
    }
}
