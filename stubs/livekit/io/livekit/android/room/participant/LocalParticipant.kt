// Stand-in for livekit-android's LocalParticipant where the app runs here (README, "Stand-ins"): it keeps the state
// of its microphone and camera and tells the stand-in server's room each change, as LiveKit publishes and mutes
// tracks. No audio or video is captured.
package io.livekit.android.room.participant

import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.StandInCamera
import io.livekit.android.room.track.Track
import org.json.JSONObject

class LocalParticipant internal constructor(private val send: (JSONObject) -> Unit) {
    private val publications = mutableMapOf<Track.Source, LocalTrackPublication>()

    fun isMicrophoneEnabled(): Boolean = publications[Track.Source.MICROPHONE]?.muted == false

    fun isCameraEnabled(): Boolean = publications[Track.Source.CAMERA]?.muted == false

    suspend fun setMicrophoneEnabled(enabled: Boolean) = setEnabled(Track.Source.MICROPHONE, enabled)

    suspend fun setCameraEnabled(enabled: Boolean) = setEnabled(Track.Source.CAMERA, enabled)

    fun getTrackPublication(source: Track.Source): LocalTrackPublication? = publications[source]

    private fun setEnabled(source: Track.Source, enabled: Boolean) {
        // The first enable publishes the track; later changes mute or unmute it.
        publications.getOrPut(source) {
            LocalTrackPublication(if (source == Track.Source.CAMERA) LocalVideoTrack(StandInCamera { publish(source) }) else Track(source))
        }.muted = !enabled
        publish(source)
    }

    /** Tells the room the state of [source]'s track: muted or not, and which way the camera faces. */
    private fun publish(source: Track.Source) {
        val publication = publications[source] ?: return
        val camera = (publication.track as? LocalVideoTrack)?.capturer as? StandInCamera
        send(JSONObject().put("type", "track").put("source", source.name.lowercase()).put("muted", publication.muted)
            .put("facing", camera?.let { if (it.frontFacing) "front" else "back" }))
    }
}
