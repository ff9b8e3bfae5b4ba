package com.solrodor.app.ui.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.solrodor.app.data.model.CallType
import com.solrodor.app.ui.theme.MirrorTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Full-screen activity shown over the lock screen when an incoming call arrives.
 *
 * All call metadata is read from the Intent extras.
 */
@AndroidEntryPoint
class IncomingCallActivity : Hilt_IncomingCallActivity() {

    private var currentCallId: String? = null

    // Latest intent from onNewIntent, observed by the composition so the screen shows its caller.
    private var latestIntent by mutableStateOf<Intent?>(null)

    private val dismissReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a callId also matches while currentCallId is still null.
            val dismissedCallId = intent.getStringExtra("callId")
            if (dismissedCallId == currentCallId) {
                finish()
            }
        }
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent reads, such as chatId when launching
        // CallActivity, see the newest extras.
        this.intent = intent
        latestIntent = intent
        // Keeps dismiss broadcasts matched against the call from the latest intent.
        currentCallId = intent.getStringExtra("callId")
        Log.d("IncomingCallActivity", "onNewIntent. New Extras: ${intent.extras}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("IncomingCallActivity", "onCreate. Extras: ${intent.extras}")

        // Show over lock screen and turn screen on
        turnScreenOnAndKeyguardOff()

        enableEdgeToEdge()

        // Extract call metadata from the intent
        val otherUid         = intent.getStringExtra("callerId")     ?: ""
        val otherUsername    = intent.getStringExtra("callerName")   ?: "User"
        val roomName         = intent.getStringExtra("roomName")
        currentCallId        = intent.getStringExtra("callId")

        Log.i("IncomingCallActivity", "Displaying call: $currentCallId from $otherUsername ($otherUid). Room: $roomName")

        // Register broadcast receiver for auto-dismissal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the export flag must be given; not exported limits delivery to this
            // app's own broadcasts.
            registerReceiver(dismissReceiver, IntentFilter("com.solrodor.app.CALL_DISMISSED"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dismissReceiver, IntentFilter("com.solrodor.app.CALL_DISMISSED"))
        }

        setContent {
            MirrorTheme {
                val shown = latestIntent ?: intent
                val otherUid          = shown.getStringExtra("callerId")     ?: ""
                // A missing callType extra is treated as a voice call.
                val callType          = CallType.fromApiValue(shown.getStringExtra("callType") ?: "voice")
                val otherUsername     = shown.getStringExtra("callerName")   ?: "User"
                val otherAvatar       = shown.getStringExtra("callerAvatar")
                val otherGoogleAvatar = shown.getStringExtra("otherGoogleAvatar")
                val vm: IncomingCallViewModel = hiltViewModel(key = shown.getStringExtra("callId"))
                val uiState by vm.uiState.collectAsState()
                // Starting at null means the first composition launches nothing.
                val callLaunchEvent by vm.callLaunchEvents.collectAsState(initial = null)
                
                // Navigate to CallActivity when a call launch event arrives
                LaunchedEffect(callLaunchEvent) {
                    callLaunchEvent?.let { event ->
                        val callIntent = Intent(this@IncomingCallActivity, CallActivity::class.java).apply {
                            putExtra("callId", event.callId)
                            // chatId is read from the activity's current intent when the event
                            // fires, not captured in onCreate.
                            putExtra("chatId", intent.getStringExtra("chatId"))
                            putExtra("roomName", event.roomName)
                            putExtra("token", event.token)
                            putExtra("url", event.url)
                            putExtra("callType", event.callType.toApiValue())
                            putExtra("otherUid", otherUid)
                            putExtra("otherUsername", otherUsername)
                            putExtra("otherAvatar", otherAvatar)
                            putExtra("otherGoogleAvatar", otherGoogleAvatar)
                            putExtra("isIncoming", true)
                        }
                        startActivity(callIntent)
                        // Finishing after the handoff keeps Back from returning to the ringing
                        // screen.
                        finish()
                    }
                }

                // Finish when the call is dismissed
                LaunchedEffect(uiState.isDismissed) {
                    // The effect also runs on first composition with false, so this check keeps it
                    // from finishing early.
                    if (uiState.isDismissed) {
                        Log.d("IncomingCallActivity", "isDismissed observed for $currentCallId — finishing")
                        finish()
                    }
                }

                IncomingCallScreen(
                    callType           = callType,
                    otherUserAvatar    = otherAvatar,
                    googleAvatarUrl    = otherGoogleAvatar,
                    otherUsername      = otherUsername,
                    isAccepting        = uiState.isAccepting,
                    error              = uiState.error,
                    onAccept           = { vm.answerCall() },
                    onDecline          = { vm.declineCall() },
                    onErrorDismiss     = { vm.clearError(); finish() },
                )
            }
        }
    }

    // ─── Window flags ─────────────────────────────────────────────────────────

    @Suppress("DEPRECATION")
    private fun turnScreenOnAndKeyguardOff() {
        // setShowWhenLocked and setTurnScreenOn exist only from API 27; older versions use window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            // Pre-O_MR1: set flags on window
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED            or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON  or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON             or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With a secure lock this asks for credentials; the null callback means the result is
            // not observed.
            keyguardManager.requestDismissKeyguard(this, null)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws, for example if onCreate
        // stopped before registration.
        try {
            unregisterReceiver(dismissReceiver)
        } catch (e: Exception) { /* ignore */ }
    }
}
