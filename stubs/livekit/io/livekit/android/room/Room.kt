// Stand-in for livekit-android's Room where the app runs here (tests and the start; README, "Stand-ins"): WebRTC can't
// load on the JVM and LiveKit's media server is not rebuilt. It joins the stand-in server's call room at the url and
// token that call/start and call/answer return, tells it the local tracks' state, and raises RoomEvents from what the
// other participant does there (publishes its camera, leaves). No audio or video flows.
package io.livekit.android.room

import io.livekit.android.ConnectOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import livekit.org.webrtc.SurfaceViewRenderer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

private val client = OkHttpClient()

class Room internal constructor() {
    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = flow
    }

    @Volatile
    private var socket: WebSocket? = null
    val localParticipant = LocalParticipant { frame -> socket?.send(frame.toString()) }

    /** Remote participants' camera tracks, by identity. */
    private val remoteVideo = mutableMapOf<String, VideoTrack>()

    /** Returns once the room has admitted [token] and told who is in it; throws when it refuses. */
    suspend fun connect(url: String, token: String, options: ConnectOptions? = null) {
        val joined = CompletableDeferred<Unit>()
        val request = Request.Builder().url("$url?access_token=$token").build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = JSONObject(text)
                when (frame.optString("type")) {
                    "join" -> {
                        val others = frame.getJSONArray("participants")
                        for (i in 0 until others.length()) {
                            val other = others.getJSONObject(i)
                            val tracks = other.getJSONArray("tracks")
                            for (j in 0 until tracks.length()) track(other.getString("identity"), tracks.getJSONObject(j))
                        }
                        joined.complete(Unit)
                    }
                    "track" -> track(frame.getString("identity"), frame)
                    "participant_left" -> {
                        remoteVideo.remove(frame.getString("identity"))?.let { flow.tryEmit(RoomEvent.TrackUnsubscribed(it)) }
                        flow.tryEmit(RoomEvent.ParticipantDisconnected())
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                lost(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (!joined.completeExceptionally(t)) lost(webSocket)
            }
        })
        try {
            joined.await()
        } catch (e: Throwable) {
            socket?.cancel()
            socket = null
            throw e
        }
    }

    /** A remote camera that is published and not muted is subscribed to, once. */
    private fun track(identity: String, frame: JSONObject) {
        if (frame.optString("source") != "camera" || frame.optBoolean("muted") || identity in remoteVideo) return
        val track = VideoTrack(Track.Source.CAMERA)
        remoteVideo[identity] = track
        flow.tryEmit(RoomEvent.TrackSubscribed(track))
    }

    private fun lost(webSocket: WebSocket) {
        if (socket == webSocket) {
            socket = null
            flow.tryEmit(RoomEvent.Disconnected())
        }
    }

    /** Leaves the room; raises Disconnected when it was in one. */
    fun disconnect() {
        val open = socket ?: return
        socket = null
        open.close(1000, "disconnect")
        flow.tryEmit(RoomEvent.Disconnected())
    }

    /** Frees the room for good, as LiveKit's release does; here that is leaving it. */
    fun release() {
        disconnect()
    }

    /** Ties the renderer to this room, as LiveKit initialises it with the room's EGL context; no video flows. */
    fun initVideoRenderer(renderer: SurfaceViewRenderer) {
        renderer.room = this
    }
}
