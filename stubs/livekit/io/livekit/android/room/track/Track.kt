// Stand-in for livekit-android's tracks where the app runs here (README, "Stand-ins"): what a track is, with no media
// behind it. The camera's capturer only knows which way it faces; a video track keeps the renderers it feeds.
package io.livekit.android.room.track

import livekit.org.webrtc.CameraVideoCapturer
import livekit.org.webrtc.VideoCapturer
import livekit.org.webrtc.VideoSink

open class Track(val source: Source) {
    enum class Source { CAMERA, MICROPHONE }
}

open class VideoTrack(source: Source) : Track(source) {
    /** The renderers it feeds. */
    internal val sinks = mutableListOf<VideoSink>()

    fun addRenderer(renderer: VideoSink) {
        sinks += renderer
    }

    fun removeRenderer(renderer: VideoSink) {
        sinks -= renderer
    }
}

class LocalVideoTrack(val capturer: VideoCapturer) : VideoTrack(Source.CAMERA)

class LocalTrackPublication(val track: Track) {
    var muted = false
}

/** The device's camera, front-facing first; [onSwitch] tells the room when it turns. */
class StandInCamera(private val onSwitch: () -> Unit) : CameraVideoCapturer {
    var frontFacing = true
        private set

    override fun switchCamera(handler: CameraVideoCapturer.CameraSwitchHandler?) {
        frontFacing = !frontFacing
        onSwitch()
    }
}
