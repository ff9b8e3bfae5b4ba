// Stand-in for the few WebRTC types (LiveKit's prefixed build) that the app names, where it runs here (README,
// "Stand-ins"): WebRTC is native Android code that can't load on the JVM.
package livekit.org.webrtc

import android.content.Context
import android.view.SurfaceView
import io.livekit.android.room.Room

interface VideoCapturer

interface CameraVideoCapturer : VideoCapturer {
    fun switchCamera(handler: CameraSwitchHandler?)

    interface CameraSwitchHandler
}

/** What a video track feeds its frames to; none flow here. */
interface VideoSink

open class SurfaceViewRenderer(context: Context) : SurfaceView(context), VideoSink {
    /** The room whose (absent) EGL context it was initialised with (Room.initVideoRenderer), until released. */
    internal var room: Room? = null

    open fun release() {
        room = null
    }
}
