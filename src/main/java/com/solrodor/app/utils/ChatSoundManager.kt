package com.solrodor.app.utils

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.solrodor.app.R

object ChatSoundManager {
    /**
     * Every id that has played is kept for the life of the process, so a re-rendered bubble stays
     * silent.
     */
    private val playedMessageIds = mutableSetOf<String>()

    /**
     * Triggers a message notification sound and soft haptic bubble tap ONLY if:
     * 1. messageId has not been played before
     * 2. isMine is true (meaning the message was sent by the local user)
     */
    fun playMessageSentForNewBubble(context: Context, messageId: String, isMine: Boolean) {
        if (!isMine) return
        if (messageId in playedMessageIds) return
        
        // The id is marked before playback, so an id whose sound fails is never retried.
        playedMessageIds.add(messageId)
        
        try {
            // A null player skips the sound, but the haptic tap still fires.
            val player = MediaPlayer.create(context.applicationContext, R.raw.message_notification)
            player?.setVolume(0.4f, 0.4f)
            // The player releases itself when done; nothing else holds it.
            player?.setOnCompletionListener { it.release() }
            player?.start()
            
            // Trigger a short 15ms tap vibration feedback on send
            triggerLightHaptic(context)
        } catch (e: Exception) {
            // Ignore playback exceptions
        }
    }

    private fun triggerLightHaptic(context: Context) {
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(15, 35) // 15ms buzz at low amplitude (35)
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(15)
            }
        } catch (e: Exception) {
            // Ignore haptic exceptions
        }
    }
}
