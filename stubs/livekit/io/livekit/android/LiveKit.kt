// Stand-in for livekit-android's LiveKit entry point where the app runs here (tests and the start; README,
// "Stand-ins"): WebRTC is native Android code that can't load on the JVM. The shipped build keeps the real library.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    /** A room that joins the stand-in server's call room; no media flows. */
    fun create(appContext: Context, options: RoomOptions? = null, overrides: LiveKitOverrides? = null): Room = Room()
}
