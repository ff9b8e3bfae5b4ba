/*
 * Immutable snapshot of the call-card screen: card types, owned cards, pause and period-reset
 * info, load and purchase progress, and one-shot error and purchase results.
 */
package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.CallCardTypeDto
import com.solrodor.app.data.model.UserCardDto

data class CallCardUiState(
    val isLoading: Boolean = false,
    val cardTypes: List<CallCardTypeDto> = emptyList(),
    val myCards: List<UserCardDto> = emptyList(),
    val callCardsPaused: Boolean = false,
    val periodResetsAt: Long? = null,
    val error: CallCardError? = null,
    val purchaseLoading: Boolean = false,
    val purchaseSuccess: UserCardDto? = null,
)
