/*
 * Plays the outgoing ringtone and the call-end cue. A single looping player is held in
 * ringingMediaPlayer. Starting the ring first stops any existing one, and the end cue stops it
 * too, so the two sounds never overlap. The end cue plays a raw sound file, falls back to a busy
 * tone when the player can't be created or throws, and then requests a short vibration. The public
 * methods are synchronized on the object, so starting and stopping do not interleave across
 * threads.
 */
package com.solrodor.app.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import com.solrodor.app.R

object CallSoundManager {
    private const val TAG = "CallSoundManager"

    /**
     * Only the ringing player is kept here; the end-sound player releases itself when it finishes.
     */
    private var ringingMediaPlayer: MediaPlayer? = null

    /**
     * Start playing the looping caller ring sound.
     */
    @Synchronized
    fun startOutgoingRinging(context: Context) {
        // Stopping first means a repeated start never leaves the previous looping player running.
        stopOutgoingRinging()
        try {
            // create returns null when the resource can't be prepared; ringing then silently does
            // not start.
            val player = MediaPlayer.create(context.applicationContext, R.raw.outgoing_ring) ?: return
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.isLooping = true
            player.setVolume(0.85f, 0.85f)
            player.start()
            // The player is stored only after start returns; if an earlier step throws, the field
            // stays null.
            ringingMediaPlayer = player
            Log.d(TAG, "Outgoing ringing started.")
        } catch (e: Exception) {
            Log.e(TAG, "Error starting outgoing ringing: ${e.message}", e)
        }
    }

    /**
     * Stop the ringing sound if it is playing.
     */
    @Synchronized
    fun stopOutgoingRinging() {
        try {
            ringingMediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping outgoing ringing: ${e.message}", e)
        } finally {
            // The field is cleared in finally, so a failing stop or release still leaves it empty
            // for the next start.
            ringingMediaPlayer = null
        }
    }

    /**
     * Play the call ending sound effect.
     * Tries to use res/raw/call_end audio file, falling back to Android ToneGenerator if it can't be played.
     */
    @Synchronized
    fun playCallEndSound(context: Context) {
        stopOutgoingRinging()

        val appContext = context.applicationContext
        try {
            // First try to use the call end audio file
            val player = MediaPlayer.create(appContext, R.raw.call_end)
            if (player != null) {
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                player.setVolume(0.9f, 0.9f)
                // This one-shot player frees itself when playback finishes, since nothing else
                // holds a reference to it.
                player.setOnCompletionListener { mp ->
                    try { mp.release() } catch (e: Exception) {}
                }
                player.start()
            } else {
                // Fallback to ToneGenerator
                playFallbackTone()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error playing call end audio file, falling back to ToneGenerator: ${e.message}")
            playFallbackTone()
        }

        // Trigger a haptic feedback tap when the call ends
        triggerEndCallHaptic(appContext)
    }

    private fun playFallbackTone() {
        try {
            val tg = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80)
            tg.startTone(ToneGenerator.TONE_SUP_BUSY, 350)
            // Release is delayed 500 ms, past the 350 ms tone, so the tone isn't cut off. The
            // release runs on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({
                try { tg.release() } catch (e: Exception) {}
            }, 500)
        } catch (e: Exception) {
            Log.e(TAG, "Error playing fallback tone: ${e.message}", e)
        }
    }

    private fun triggerEndCallHaptic(context: Context) {
        try {
            // VibratorManager exists from API 31 (S); older versions get the vibrator service
            // directly.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }

            // Amplitude-controlled effects need API 26 (O); older devices just vibrate for 50 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(50, 100) // 50ms buzz at amplitude 100
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(50)
            }
        } catch (e: Exception) {
            // Ignore haptic errors
        }
    }
}
