/*
 * Runs an active call as a foreground service with an ongoing notification. The companion's start
 * packs the call details into intent extras and starts the service. onStartCommand keeps a copy of
 * those extras and checks the microphone permission, plus the camera permission for video. It then
 * promotes the service to foreground and loads the other user's avatar with Coil, reposting the
 * notification with it. Tapping the notification reopens CallActivity with the saved extras, and
 * its End Call action sends ACTION_STOP_SERVICE back here. onDestroy cancels the coroutine scope
 * so a pending avatar load cannot post after the service stops.
 */
package com.solrodor.app.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.solrodor.app.R
import com.solrodor.app.ui.chat.CallActivity
import com.solrodor.app.utils.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CallService : Service() {

    companion object {
        /**
         * The same ID is used for startForeground and the later notify, so the avatar update
         * replaces the foreground notification instead of adding a second one.
         */
        const val NOTIFICATION_ID = 1001
        const val CHANNEL_ID = "mirror_active_call"
        const val ACTION_STOP_SERVICE = "com.solrodor.app.STOP_CALL_SERVICE"

        fun start(
            context: Context,
            callId: String,
            roomName: String,
            callType: String,
            otherUid: String,
            otherUsername: String,
            token: String,
            url: String,
            otherAvatar: String = "",
            otherGoogleAvatar: String? = null,
            isIncoming: Boolean = false
        ) {
            val intent = Intent(context, CallService::class.java).apply {
                putExtra("callId", callId)
                putExtra("roomName", roomName)
                putExtra("callType", callType)
                putExtra("otherUid", otherUid)
                putExtra("otherUsername", otherUsername)
                putExtra("token", token)
                putExtra("url", url)
                putExtra("otherAvatar", otherAvatar)
                putExtra("otherGoogleAvatar", otherGoogleAvatar)
                putExtra("isIncoming", isIncoming)
            }
            // From Android O, startForegroundService obliges the service to call startForeground
            // promptly; onStartCommand does so after its permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * stopService ends the service however many times it was started, and onDestroy then
         * cancels any avatar loading.
         */
        fun stop(context: Context) {
            val intent = Intent(context, CallService::class.java)
            context.stopService(intent)
        }
    }

    /**
     * Main dispatcher so notify runs on the main thread; SupervisorJob so one failed load does not
     * cancel the scope for later launches.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Copy of the latest start intent's extras, later attached to CallActivity's intent. A start
     * without extras keeps the previous value, and it stays null until the first start that has
     * extras.
     */
    private var activeCallParams: Bundle? = null

    override fun onCreate() {
        super.onCreate()
        ensureNotificationChannel()
    }

    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Active Call"
            // Low importance shows the notification without sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification's End Call button delivers this action here instead of going through
        // stopService.
        if (intent?.action == ACTION_STOP_SERVICE) {
            stopSelf()
            return START_NOT_STICKY
        }

        intent?.extras?.let {
            // Copied into a new Bundle so later changes to the intent's extras do not alter the
            // saved parameters.
            activeCallParams = Bundle(it)
        }

        // These defaults apply when the intent or an extra is missing, for example on a restart
        // with a null intent.
        val otherUsername = intent?.getStringExtra("otherUsername") ?: "User"
        val callType = intent?.getStringExtra("callType") ?: "voice"
        val otherAvatar = intent?.getStringExtra("otherAvatar") ?: ""
        val otherGoogleAvatar = intent?.getStringExtra("otherGoogleAvatar")

        // Verify that the required runtime permissions are granted before starting
        // the microphone/camera foreground service; otherwise stop right away.
        val hasMic = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        val isVideo = callType.equals("video", ignoreCase = true)
        // Voice calls skip the camera check: when isVideo is false, hasCamera is true regardless
        // of that permission.
        val hasCamera = !isVideo || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (!hasMic || !hasCamera) {
            android.util.Log.e("CallService", "Started without required permissions (mic=$hasMic, camera=$hasCamera) — stopping self")
            stopSelf()
            return START_NOT_STICKY
        }

        val notification = createNotification(otherUsername, callType)

        // Promote to foreground with the matching service type
        if (Build.VERSION.SDK_INT >= 30) {
            // Video calls OR the camera and microphone flags together, so both uses are declared.
            val serviceType = if (isVideo) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            }
            startForeground(NOTIFICATION_ID, notification, serviceType)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // An empty otherAvatar falls back to otherGoogleAvatar; "" with null leaves the
        // notification without an image.
        val finalAvatarUrl = if (otherAvatar.isNotEmpty()) otherAvatar else otherGoogleAvatar
        if (!finalAvatarUrl.isNullOrEmpty()) {
            serviceScope.launch {
                val loader = Coil.imageLoader(this@CallService)
                val request = ImageRequest.Builder(this@CallService)
                    .data(ImageUtils.getFullUrl(finalAvatarUrl))
                    .build()
                // execute suspends until loading finishes; a failed load yields a non-success
                // result, so the notification is left unchanged.
                val result = loader.execute(request)
                if (result is SuccessResult) {
                    // Only bitmap-backed drawables are used; any other drawable type leaves the
                    // notification without a large icon.
                    val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
                    if (bitmap != null) {
                        val updatedNotification = createNotification(otherUsername, callType, bitmap)
                        val notificationManager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.notify(NOTIFICATION_ID, updatedNotification)
                    }
                }
            }
        }

        // START_STICKY asks the system to restart the service after it is killed, which may
        // deliver a null intent.
        return START_STICKY
    }

    /**
     * Each bind returns a new CallBinder, but every one hands back this same service instance.
     */
    override fun onBind(intent: Intent?): IBinder = CallBinder()

    inner class CallBinder : Binder() {
        fun getService(): CallService = this@CallService
    }

    private fun createNotification(
        otherUsername: String,
        callType: String,
        largeIcon: Bitmap? = null
    ): Notification {
        val intent = Intent(this, CallActivity::class.java).apply {
            // SINGLE_TOP reuses a CallActivity already on top instead of stacking another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (activeCallParams != null) {
                putExtras(activeCallParams!!)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time the notification is rebuilt.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = Intent(this, CallService::class.java).apply {
            action = ACTION_STOP_SERVICE
        }
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Mirror ${callType.replaceFirstChar { it.uppercase() }} Call")
            .setContentText("Ongoing call with $otherUsername")
            .setSmallIcon(R.drawable.ic_stat_notify_mirror)
            .setColor(ContextCompat.getColor(this, R.color.mirror_brand_color))
            .setLargeIcon(largeIcon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .addAction(0, "End Call", stopPendingIntent)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }
}
