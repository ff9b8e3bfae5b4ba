// Stand-in for livekit-android's room events where the app runs here (README, "Stand-ins"): the cases CallViewModel
// matches. The stand-in Room raises them from what the other participant does in the stand-in server's room.
package io.livekit.android.events

import io.livekit.android.room.track.Track
import kotlinx.coroutines.flow.SharedFlow

interface EventListenable<out T> {
    val events: SharedFlow<T>
}

sealed class RoomEvent {
    class TrackSubscribed(val track: Track) : RoomEvent()
    class TrackUnsubscribed(val track: Track) : RoomEvent()
    class ParticipantDisconnected : RoomEvent()
    class Disconnected : RoomEvent()

    /** Never raised here: the stand-in room does not reconnect. */
    class Reconnecting : RoomEvent()
    class Reconnected : RoomEvent()
}
