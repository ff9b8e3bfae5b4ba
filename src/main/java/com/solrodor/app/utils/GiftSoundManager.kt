/*
 * Plays short sounds when a gift is sent or received, using one process-wide SoundPool built when
 * the object is first used. Each raw resource is loaded once and its sample id cached by resource
 * id, while the load-complete listener records which samples loaded successfully. Calling preload
 * early gives the pool time to decode both sounds before the first play call. Receiving a gift
 * also fires a brief vibration.
 */
package com.solrodor.app.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.solrodor.app.R

object GiftSoundManager {
    private var soundPool: SoundPool? = null
    /**
     * Maps resource id to SoundPool sample id; filled lazily by getSoundId.
     */
    private val soundIdMap = mutableMapOf<Int, Int>()
    private val loadedSounds = mutableSetOf<Int>()

    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributes)
            .build()
            
        soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) {
                loadedSounds.add(sampleId)
            }
        }
    }

    /**
     * Returns the cached sample id, or starts an asynchronous load and caches the new id, so a
     * freshly returned id may not be playable yet; gives 0 when there is no pool.
     */
    private fun getSoundId(context: Context, resId: Int): Int {
        val existing = soundIdMap[resId]
        if (existing != null) return existing
        
        return soundPool?.let { pool ->
            val sid = pool.load(context.applicationContext, resId, 1)
            soundIdMap[resId] = sid
            sid
        } ?: 0
    }

    fun preload(context: Context) {
        listOf(R.raw.gift_sent, R.raw.gift_received).forEach { getSoundId(context, it) }
    }

    fun playSent(context: Context, giftId: String?, price: Double) {
        val pool = soundPool ?: return
        val resId = R.raw.gift_sent
        val soundId = getSoundId(context, resId)
        
        pool.play(soundId, 1f, 1f, 1, 0, 1.0f)
    }

    fun playReceived(context: Context, giftId: String?, price: Double) {
        val pool = soundPool ?: return
        val resId = R.raw.gift_received
        val soundId = getSoundId(context, resId)
        
        // Priority 5, against 1 for sent sounds, lets a received sound win when all five streams
        // are busy.
        pool.play(soundId, 1f, 1f, 5, 0, 1.0f)
        
        // Light haptic feedback
        triggerLightHaptic(context)
    }

    /**
     * Uses VibratorManager on Android 12 and later and the older service below that; any exception
     * is swallowed so the vibration never interrupts the caller.
     */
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
                // Extremely light pulse (20ms)
                vibrator?.vibrate(VibrationEffect.createOneShot(20, 40))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(20)
            }
        } catch (e: Exception) {
            // Silently fail if vibrator is not available
        }
    }
}
