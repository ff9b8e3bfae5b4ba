/*
 * Streams voice messages by first making sure a playable copy exists in the app cache, then
 * handing that file to a MediaPlayer on the main thread. play() calls the private download step on
 * the IO dispatcher, which reuses a non-empty cached file or fetches one and names it by the
 * response's content type. Playback state lives in mediaPlayer and currentMessageId, which stop()
 * clears and isPlaying() reads. After a playback completes, the cached file is deleted, so
 * replaying the same message downloads it again.
 */
package com.solrodor.app.utils

import android.content.Context
import android.media.MediaPlayer
import com.solrodor.app.network.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Plays voice messages from the server.
 * Voice messages are fetched from {baseUrl}/chat/voice/{id}, cached to a file,
 * played via MediaPlayer, and deleted after playback completes.
 * Only supports one playback at a time to avoid conflicts.
 */
class VoicePlayer(
    private val context: Context,
    private val okHttpClient: OkHttpClient
) {
    /**
     * Callbacks for one play() call: onStart runs once the player is prepared and started,
     * onCompletion receives the finished message id, and onError receives a readable message.
     */
    interface PlaybackListener {
        fun onStart()
        fun onCompletion(messageId: String)
        fun onError(error: String)
        fun onStop()
    }

    /**
     * Holds the single active player; any new play() releases the previous one through stop().
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only once preparation finishes, so isPlaying() reports false while a message is still
     * loading.
     */
    private var currentMessageId: String? = null

    /**
     * Download (if needed) and play a voice message from the server.
     * Errors are reported via the listener.
     */
    suspend fun play(messageId: String, listener: PlaybackListener) {
        // Halts any current playback before the possibly slow download begins.
        stop()
        try {
            val file = getPlayableVoiceFile(messageId)
            withContext(Dispatchers.Main) {
                // Stops again on the main thread, because another play() may have started a player
                // while this call was downloading.
                stop()
                // The field is assigned inside also, before the listeners are set, so stop() calls
                // from those callbacks find and release this player.
                mediaPlayer = MediaPlayer().also { mediaPlayer = it }.apply {
                    setDataSource(file.absolutePath)
                    setOnPreparedListener { mp ->
                        mp.start()
                        currentMessageId = messageId
                        listener.onStart()
                    }
                    setOnCompletionListener {
                        listener.onCompletion(messageId)
                        // Clean up temp file one-shot
                        deleteCachedFile(messageId)
                        stop()
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also
                    // invoke the completion listener.
                    setOnErrorListener { _, _, _ ->
                        listener.onError("Playback error")
                        stop()
                        true
                    }
                    prepareAsync()
                }
            }
        } catch (e: Exception) {
            // Catches download failures (expired, HTTP error, empty body) and setDataSource
            // failures, and falls back to a generic text when the exception has no message.
            listener.onError(e.localizedMessage ?: "Failed to play voice message")
        }
    }

    /**
     * Stop current playback and release resources.
     */
    fun stop() {
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        mediaPlayer = null
        currentMessageId = null
    }

    /**
     * Download voice file from server and cache temporarily.
     */
    private suspend fun getPlayableVoiceFile(messageId: String): File {
        return withContext(Dispatchers.IO) {
            // Check cache first
            val extensionOrder = listOf("ogg", "m4a", "webm")
            for (ext in extensionOrder) {
                // Cached files are named voice_<id>.<ext>. A zero-length file is skipped and
                // triggers a fresh download.
                val cached = File(context.cacheDir, "voice_$messageId.$ext")
                if (cached.exists() && cached.length() > 0) {
                    return@withContext cached
                }
            }

            val baseUrl = RetrofitClient.getBaseUrl()
                .trimEnd('/')
            val url = "$baseUrl/chat/voice/$messageId"

            val request = Request.Builder().url(url).build()
            val response = okHttpClient.newCall(request).execute()
            response.use { resp ->
                if (resp.code == 410) {
                    throw Exception("Voice message expired")
                }
                if (!resp.isSuccessful) {
                    throw Exception("Download failed: ${resp.code}")
                }
                val contentType = resp.header("Content-Type")?.lowercase().orEmpty()
                // For example, "audio/ogg; codecs=opus" maps to ogg and "audio/webm" maps to webm.
                // A missing header becomes an empty string and falls to m4a.
                val ext = when {
                    contentType.contains("ogg") || contentType.contains("opus") -> "ogg"
                    contentType.contains("webm") -> "webm"
                    else -> "m4a"
                }
                val outFile = File(context.cacheDir, "voice_$messageId.$ext")
                try {
                    resp.body?.byteStream()?.use { input ->
                        FileOutputStream(outFile).use { output ->
                            input.copyTo(output)
                        }
                    } ?: throw Exception("Empty voice response body")
                } catch (e: Exception) {
                    // Removes a partially written file so the cache check cannot later return a
                    // truncated copy.
                    outFile.delete()
                    throw e
                }
                outFile
            }
        }
    }

    fun deleteCachedFile(messageId: String) {
        // All three extensions are tried because the stored extension depends on the response
        // content type.
        for (ext in listOf("ogg", "m4a", "webm")) {
            val f = File(context.cacheDir, "voice_$messageId.$ext")
            if (f.exists()) f.delete()
        }
    }

    fun isPlaying(messageId: String): Boolean {
        return currentMessageId == messageId && mediaPlayer?.isPlaying == true
    }
}
