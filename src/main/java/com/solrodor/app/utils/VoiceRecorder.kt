/*
 * Records a clip from the microphone into a new cache file, keeping the MediaRecorder, target
 * file, start time and pending timeout in fields that release() clears together. start() first
 * cancels any earlier clip, then configures and starts the recorder and posts onMaxDurationReached
 * on the main thread after MAX_DURATION_MS. That callback only notifies, so the caller still has
 * to call stop() or cancel(). stop() hands back the finished file, while cancel() deletes it.
 */
package com.solrodor.app.utils

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File

/**
 * Records one voice note at a time to an AAC (.m4a) file in the cache directory. The recording
 * stops itself after [MAX_DURATION_MS] and reports it through onMaxDurationReached.
 */
class VoiceRecorder(private val context: Context) {

    data class RecordingResult(val file: File, val mimeType: String, val durationMs: Long)

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    private var maxDurationCallback: Runnable? = null

    fun start(onMaxDurationReached: () -> Unit) {
        cancel()
        val output = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        try {
            // The also block stores the recorder before prepare() runs, so if prepare() or start()
            // throws, release() in the catch can still free it.
            recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()).also { recorder = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44_100)
                setAudioEncodingBitRate(64_000)
                setOutputFile(output.absolutePath)
                prepare()
                start()
            }
            file = output
            startedAt = System.currentTimeMillis()
            maxDurationCallback = Runnable { onMaxDurationReached() }.also { handler.postDelayed(it, MAX_DURATION_MS) }
        } catch (e: Exception) {
            Log.e("VoiceRecorder", "Failed to start recording: ${e.message}")
            release()
            output.delete()
        }
    }

    /** Null when nothing was recording or the clip could not be finished. */
    fun stop(): RecordingResult? {
        // file is set only after a successful start, so null here means nothing is recording.
        val output = file ?: return null
        // Wall-clock time since start: a clip started at 10_000 and stopped at 25_500 gives 15_500
        // ms, including any time past the timeout.
        val durationMs = System.currentTimeMillis() - startedAt
        // MediaRecorder.stop() throws when no valid audio was captured, such as a stop right after
        // start, and that clip is then deleted.
        val stopped = try {
            recorder?.stop()
            true
        } catch (e: Exception) {
            Log.e("VoiceRecorder", "Failed to stop recording: ${e.message}")
            false
        }
        release()
        if (!stopped || !output.exists()) {
            output.delete()
            return null
        }
        return RecordingResult(output, "audio/mp4", durationMs)
    }

    /** Stops and deletes any recording in progress. */
    fun cancel() {
        val output = file
        try { recorder?.stop() } catch (_: Exception) {}
        release()
        output?.delete()
    }

    /**
     * Removing the posted callback keeps a stale timeout from firing after stop or cancel, and
     * nulling file makes a later stop() return null.
     */
    private fun release() {
        maxDurationCallback?.let { handler.removeCallbacks(it) }
        maxDurationCallback = null
        recorder?.release()
        recorder = null
        file = null
    }

    companion object {
        const val MAX_DURATION_MS = 60_000L
    }
}
