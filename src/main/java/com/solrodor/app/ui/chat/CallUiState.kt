/*
 * Holds an immutable snapshot of a call's state; left at its defaults, it describes a connecting,
 * unmuted call with no video tracks, zero duration, no low-credit count and no error.
 */
package com.solrodor.app.ui.chat

import io.livekit.android.room.track.VideoTrack

data class CallUiState(
    val status: CallStatus = CallStatus.CONNECTING,
    val isConnectingRoom: Boolean = false,
    val isConnected: Boolean = false,
    val isReconnecting: Boolean = false,
    val isEnded: Boolean = false,
    val isMuted: Boolean = false,
    val isCameraOff: Boolean = false,
    val localVideoTrack: VideoTrack? = null,
    val remoteVideoTrack: VideoTrack? = null,
    val durationSeconds: Int = 0,
    val lowCreditSecondsLeft: Int? = null,
    val errorMessage: String? = null,
)
