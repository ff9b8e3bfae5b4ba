/*
 * Names the stages of a call, from connecting and ringing to its end.
 */
package com.solrodor.app.ui.chat

enum class CallStatus {
    CONNECTING,
    RINGING,
    ANSWERED,
    ENDED,
    REJECTED
}
