package com.solrodor.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.solrodor.app.R
import com.solrodor.app.data.model.CallEvent
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.ui.chat.CallActivity
import com.solrodor.app.ui.chat.IncomingCallActivity

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Manages the local call notifications (UI) and ringing for incoming calls.
 */
@Singleton
class CallSignalingManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ChatRepository,
    private val authTokenStore: AuthTokenStore
) {
    /**
     * SupervisorJob keeps a failed launch, such as a throwing avatar load or repository call, from
     * cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // callIds currently being answered. Claimed at the start of acceptCall and
    // released once the accept flow has settled (successfully or not), so a second
    // Accept for the same call is ignored while the first one is still running.
    private val answeringCallIds = java.util.Collections.synchronizedSet(mutableSetOf<String>())

    // callIds that have already been dismissed (accepted or declined).
    // showIncomingCall() checks this before posting the notification, so a call
    // that was dismissed doesn't start showing again. Each entry schedules its own
    // self-removal after DISMISSED_ID_TTL_MS (see markDismissed).
    private val dismissedCallIds = java.util.Collections.synchronizedSet(mutableSetOf<String>())

    /** Adds [callId] to [dismissedCallIds] and schedules its removal after a
     *  bounded window, so no single entry can live for the process's whole
     *  lifetime just because nothing else ever runs to prune it. */
    private fun markDismissed(callId: String) {
        dismissedCallIds.add(callId)
        // Each callId gets its own timer. A call dismissed twice is removed by whichever timer
        // fires first, which may be earlier than 90 s after the second dismissal.
        scope.launch {
            kotlinx.coroutines.delay(DISMISSED_ID_TTL_MS)
            dismissedCallIds.remove(callId)
        }
    }

    private var ringtone: android.media.Ringtone? = null
    private var vibrator: android.os.Vibrator? = null

    companion object {
        const val ACTION_ACCEPT = "com.solrodor.app.CALL_ACCEPT"
        const val ACTION_DECLINE = "com.solrodor.app.CALL_DECLINE"

        const val EXTRA_CALL_ID = "callId"
        const val EXTRA_CHAT_ID = "chatId"
        const val EXTRA_CALLER_ID = "callerId"
        const val EXTRA_CALL_TYPE = "callType"
        const val EXTRA_ROOM_NAME = "roomName"
        const val EXTRA_CALLER_NAME = "callerName"
        const val EXTRA_CALLER_AVATAR = "callerAvatar"
        const val EXTRA_CALLER_GOOGLE_AVATAR = "otherGoogleAvatar"

        /** How long a callId stays in [dismissedCallIds] before being pruned on
         *  its own. */
        private const val DISMISSED_ID_TTL_MS = 90_000L
    }

    /**
     * Triggers the native incoming call notification (Full-screen, ringing, etc.)
     */
    fun showIncomingCall(
        call: CallEvent,
        callerName: String = "User",
        callerAvatar: String? = null,
        callerGoogleAvatar: String? = null
    ) {
        // Don't show incoming call UI if the user is signed out
        if (!authTokenStore.isLoggedIn || authTokenStore.getUid() == null) {
            // Returns before startRinging(), so a signed-out user hears nothing and gets no
            // notification.
            Log.w("CallSignaling", "showIncomingCall ignored: user is signed out")
            return
        }
        
        Log.d("CallSignaling", "showIncomingCall for ${call.callId}")

        // Start audio + vibrator immediately on the calling thread, before the
        // notification is built in the background coroutine.
        startRinging()

        scope.launch {
            val channelId = "mirror_calls_v3"
            ensureChannel(channelId)

            // 1. Full-screen Intent
            val fullScreenIntent = Intent(context, IncomingCallActivity::class.java).apply {
                // NEW_TASK is required because the activity is started from the application
                // context. SINGLE_TOP reuses an IncomingCallActivity that is already on top
                // instead of stacking a second one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_USER_ACTION
                putCallExtras(this, call, callerName, callerAvatar, callerGoogleAvatar)
            }
            // The request codes keep the three PendingIntents of one call apart: the callId hash
            // for the full-screen intent, +1 for accept and +2 for decline. With
            // FLAG_UPDATE_CURRENT, a matching code would overwrite the other intent's extras.
            // FLAG_IMMUTABLE sets the mutability flag that Android 12+ requires.
            val fullScreenPendingIntent = PendingIntent.getActivity(
                context, call.callId.hashCode(), fullScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // 2. Action Intents
            val acceptIntent = Intent(context, com.solrodor.app.push.CallActionReceiver::class.java).apply {
                action = ACTION_ACCEPT
                putCallExtras(this, call, callerName, callerAvatar, callerGoogleAvatar)
            }
            val declineIntent = Intent(context, com.solrodor.app.push.CallActionReceiver::class.java).apply {
                action = ACTION_DECLINE
                putCallExtras(this, call, callerName, callerAvatar, callerGoogleAvatar)
            }

            val acceptPendingIntent = PendingIntent.getBroadcast(
                context, call.callId.hashCode() + 1, acceptIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val declinePendingIntent = PendingIntent.getBroadcast(
                context, call.callId.hashCode() + 2, declineIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // If this callId was already dismissed (answered/declined),
            // do NOT post the notification again — see dismissedCallIds.
            if (dismissedCallIds.contains(call.callId)) {
                Log.d("CallSignaling", "showIncomingCall: ${call.callId} was already dismissed before notify(), skipping")
                stopRinging()
                return@launch
            }

            // Show notification first WITHOUT bitmap, then update with avatar when loaded.
            val notificationManager = NotificationManagerCompat.from(context)
            // The notification id is the callId hash. Every cancel() in this class uses the same
            // expression, so a changed id here would leave the notification posted.
            notificationManager.notify(
                call.callId.hashCode(),
                buildNotification(call, this@CallSignalingManager, callerName, fullScreenPendingIntent, declinePendingIntent, acceptPendingIntent, null)
            )

            // If the call was dismissed while the notification was being posted,
            // cancel it so it doesn't stay visible.
            if (dismissedCallIds.contains(call.callId)) {
                notificationManager.cancel(call.callId.hashCode())
                return@launch
            }

            // Now update with avatar bitmap if available
            val avatarUrl = callerAvatar ?: callerGoogleAvatar
            if (!avatarUrl.isNullOrEmpty()) {
                val imageLoader = coil.Coil.imageLoader(context)
                val request = coil.request.ImageRequest.Builder(context)
                    .data(com.solrodor.app.utils.ImageUtils.getFullUrl(avatarUrl))
                    .build()

                // execute() suspends while the image loads, which can take long enough for the
                // call to be answered or declined. A failed load or a drawable that isn't a
                // BitmapDrawable gives a null bitmap, and the first notification stays as it is.
                val result = imageLoader.execute(request)
                val bitmap = (result.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap

                // If the call was dismissed while we were loading the avatar,
                // cancel the notification instead of re-posting it with a bitmap.
                if (dismissedCallIds.contains(call.callId)) {
                    Log.d("CallSignaling", "showIncomingCall: ${call.callId} dismissed during avatar load, cancelling notification")
                    NotificationManagerCompat.from(context).cancel(call.callId.hashCode())
                    return@launch
                }

                if (bitmap != null) {
                    notificationManager.notify(
                        call.callId.hashCode(),
                        buildNotification(call, this@CallSignalingManager, callerName, fullScreenPendingIntent, declinePendingIntent, acceptPendingIntent, bitmap)
                    )
                }
            }
        }
    }

    @androidx.annotation.RequiresPermission(android.Manifest.permission.VIBRATE)
    @Suppress("DEPRECATION")
    @Synchronized
    private fun startRinging() {
        // Stops any previous ringtone and vibration first, so a second incoming call doesn't leave
        // the old ones running with no reference to stop them.
        stopRinging()

        // 1. Setup Ringtone
        val ringtoneResId = context.resources.getIdentifier(
            "mirror_ringtone",
            "raw",
            context.packageName
        )
        // getIdentifier() returns 0 when no raw resource has that name. In that case the device's
        // default ringtone is used.
        val ringtoneUri = if (ringtoneResId != 0) {
            android.net.Uri.parse("android.resource://${context.packageName}/$ringtoneResId")
        } else {
            android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)
        }

        ringtone = android.media.RingtoneManager.getRingtone(context, ringtoneUri)?.apply {
            // isLooping exists only from API 28. On older devices the ringtone plays once and then
            // stays silent while the vibration keeps repeating.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                isLooping = true
            }
        }
        ringtone?.play()

        // 2. Setup Vibrator
        vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as android.os.VibratorManager
            vm.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        }

        // The cycle is 0 ms wait, 500 ms vibration and 1000 ms pause, 1.5 s in all. A repeat index
        // of 0 loops it until cancel() is called.
        val pattern = longArrayOf(0, 500, 1000) // Wait 0, vibrate 500, sleep 1000
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator?.vibrate(android.os.VibrationEffect.createWaveform(pattern, 0)) // Repeat from index 0
        } else {
            vibrator?.vibrate(pattern, 0)
        }
    }

    @Synchronized
    private fun stopRinging() {
        ringtone?.stop()
        ringtone = null
        vibrator?.cancel()
        vibrator = null
    }

    private fun ensureChannel(channelId: String) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A channel is created only when it doesn't exist yet. Android keeps a channel's
            // importance and sound once it is created, so changing these settings has no effect on
            // installs that already have the channel.
            if (manager.getNotificationChannel(channelId) == null) {
                val isCall = channelId == "mirror_calls_v3"
                val name = if (isCall) "Calls" else "Messages"
                val importance = if (isCall) {
                    NotificationManager.IMPORTANCE_HIGH
                } else {
                    NotificationManager.IMPORTANCE_DEFAULT
                }

                val channel = NotificationChannel(channelId, name, importance).apply {
                    enableLights(true)
                    lightColor = android.graphics.Color.BLUE
                    enableVibration(true)
                    lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                    // The channel has no sound so the system doesn't play a second tone over the
                    // one from startRinging().
                    if (isCall) setSound(null, null) // Ringing is played by startRinging()
                }
                manager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Stops ringing and, if [callId] is given, cancels its notification.
     */
    fun stopRingingAndVibration(callId: String? = null) {
        stopRinging()
        if (callId != null) {
            androidx.core.app.NotificationManagerCompat.from(context).cancel(callId.hashCode())
        }
    }

    /**
     * Fully dismiss the incoming call: mark it dismissed, stop ringing, cancel the
     * notification, and broadcast the call-dismissed action with the callId.
     */
    fun dismissIncomingCall(callId: String) {
        // The call is marked dismissed before the notification is cancelled, so a
        // showIncomingCall() coroutine still in progress sees the mark and doesn't post the
        // notification again.
        markDismissed(callId)
        stopRinging()
        androidx.core.app.NotificationManagerCompat.from(context).cancel(callId.hashCode())
        context.sendBroadcast(android.content.Intent("com.solrodor.app.CALL_DISMISSED").apply {
            putExtra("callId", callId)
        })
    }

    /**
     * Atomically claims [callId] in [answeringCallIds]. Returns false if the call
     * is already being answered.
     */
    fun tryClaimAnswering(callId: String): Boolean = answeringCallIds.add(callId)

    /** Releases a [tryClaimAnswering] claim once the accept flow has settled
     *  (successfully handed off to [CallActivity], or failed). */
    fun releaseAnswering(callId: String) {
        answeringCallIds.remove(callId)
    }

    /**
     * Accept the call.
     * Answers the call on the server and launches [CallActivity] with the resulting token.
     * If accept is triggered twice for the same call, the second invocation is ignored
     * until the first settles — see [answeringCallIds].
     */
    fun acceptCall(call: CallEvent, callerName: String, callerAvatar: String?, callerGoogleAvatar: String? = null) {
        // The claim comes before dismissIncomingCall(), so a second Accept for the same call
        // returns here and doesn't dismiss the call or answer it again.
        if (!tryClaimAnswering(call.callId)) {
            return
        }
        dismissIncomingCall(call.callId)

        scope.launch {
            try {
                val result = repository.answerCall(call.callId, call.callerId)
                // Both conditions must hold. An ApiResult.Success whose data.success is false
                // counts as a failure and ends the call below.
                if (result is com.solrodor.app.data.remote.ApiResult.Success && result.data.success) {
                    val intent = Intent(context, com.solrodor.app.ui.chat.CallActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("callId", call.callId)
                        putExtra("chatId", call.chatId)
                        putExtra("roomName", result.data.roomName)
                        putExtra("token", result.data.token)
                        putExtra("url", result.data.url)
                        putExtra("callType", call.callType.toApiValue())
                        putExtra("otherUid", call.callerId)
                        putExtra("otherUsername", callerName)
                        putExtra("otherAvatar", callerAvatar)
                        putExtra("otherGoogleAvatar", callerGoogleAvatar)
                        putExtra("isIncoming", true)
                    }
                    context.startActivity(intent)
                } else {
                    val errorMessage = if (result is com.solrodor.app.data.remote.ApiResult.Error) {
                        result.apiError?.let {
                            ErrorMapper.getFormattedMessage(context, it)
                        } ?: "Failed to answer call: ${result.message} (Code: ${result.code})"
                    } else if (result is com.solrodor.app.data.remote.ApiResult.Success && !result.data.success) {
                        "Call is no longer available"
                    } else {
                        "Calls aren't available right now. Please try again in a bit."
                    }
                    
                    // Show error toast on main thread before ending call
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_LONG).show()
                    }

                    // Can't answer — end the call on server so it doesn't stay stuck
                    repository.endCall(call.callId)
                }
            } finally {
                // The claim is released in finally, so an exception from answerCall() or endCall()
                // can't lock the callId out of later Accepts.
                releaseAnswering(call.callId)
            }
        }
    }

    /**
     * decline the call.
     * Dismisses UI and tells server to clear the signal.
     */
    fun declineCall(call: CallEvent) {
        dismissIncomingCall(call.callId)

        // Always tell server to end/clear this signal
        scope.launch {
            repository.cancelCall(call.callId, call.callerId)
        }
    }

    private fun putCallExtras(intent: Intent, call: CallEvent, name: String, avatar: String?, googleAvatar: String? = null) {
        intent.putExtra(EXTRA_CALL_ID, call.callId)
        intent.putExtra(EXTRA_CHAT_ID, call.chatId)
        intent.putExtra(EXTRA_CALLER_ID, call.callerId)
        intent.putExtra(EXTRA_CALL_TYPE, call.callType.toApiValue())
        intent.putExtra(EXTRA_ROOM_NAME, call.roomName)
        intent.putExtra(EXTRA_CALLER_NAME, name)
        intent.putExtra(EXTRA_CALLER_AVATAR, avatar)
        intent.putExtra(EXTRA_CALLER_GOOGLE_AVATAR, googleAvatar)
    }

    private fun buildNotification(
        call: CallEvent,
        ctx: CallSignalingManager,
        name: String,
        fullScreenPending: PendingIntent,
        declinePending: PendingIntent,
        acceptPending: PendingIntent,
        largeIcon: android.graphics.Bitmap? = null
    ): android.app.Notification {
        // The channel id must match the one passed to ensureChannel() in showIncomingCall(). On
        // API 26+, the channel settings override the priority and sound set here.
        return NotificationCompat.Builder(ctx.context, "mirror_calls_v3")
            .setContentTitle(ctx.context.getString(R.string.call_incoming_label, if (call.callType == com.solrodor.app.data.model.CallType.VIDEO) ctx.context.getString(R.string.chat_video) else ctx.context.getString(R.string.chat_voice)))
            .setContentText(ctx.context.getString(R.string.notification_call_from, name))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_stat_notify_mirror)
            .setColor(androidx.core.content.ContextCompat.getColor(ctx.context, R.color.mirror_brand_color))
            .setLargeIcon(largeIcon)
            .setFullScreenIntent(fullScreenPending, true)
            .addAction(0, ctx.context.getString(R.string.call_decline), declinePending)
            .addAction(0, ctx.context.getString(R.string.call_accept), acceptPending)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // Ringing is played by startRinging() — never set a sound on the notification itself
            .setSound(null)
            .setDefaults(android.app.Notification.DEFAULT_LIGHTS)
            .build()
    }
}
