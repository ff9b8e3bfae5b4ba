package com.solrodor.app.ui.chat

/**
 * Defaults describe a call that is still ringing, with no error.
 */
data class IncomingCallUiState(
    val isAccepting:  Boolean = false,
    val error:        String? = null,
    val isDismissed:  Boolean = false, // True once the incoming call has been dismissed
)
