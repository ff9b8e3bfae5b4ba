// Stand-in for the few WebRTC types (LiveKit's prefixed build) that the app names, where it runs here (README,
// "Stand-ins"): WebRTC is native Android code that can't load on the JVM.
package livekit.org.webrtc

import android.content.Context
import android.view.SurfaceView

interface VideoCapturer

interface CameraVideoCapturer : VideoCapturer {
    fun switchCamera(handler: CameraSwitchHandler?)

    interface CameraSwitchHandler
}

open class SurfaceViewRenderer(context: Context) : SurfaceView(context)
