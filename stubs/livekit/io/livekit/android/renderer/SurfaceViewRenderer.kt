// Stand-in for livekit-android's SurfaceViewRenderer where the app runs here (README, "Stand-ins"): no video flows.
package io.livekit.android.renderer

import android.content.Context

class SurfaceViewRenderer(context: Context) : livekit.org.webrtc.SurfaceViewRenderer(context)
