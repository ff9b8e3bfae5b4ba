package com.solrodor.app.data.model

/**
 * State of a call as the server reports it in a "call" frame.
 */
enum class CallStateEvent {
    RINGING,
    ACTIVE,
    ENDED,
    CANCELLED,
    MISSED
}
