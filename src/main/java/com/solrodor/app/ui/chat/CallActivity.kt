/*
 * Shows a call screen over the lock screen, checks for microphone permission (and camera
 * permission for video calls), then starts CallService and hands the call details from the
 * launching intent to the view model. Control runs from onCreate to the permission check. From
 * there it goes either straight to startCallService or through the permission launcher's callback,
 * which calls startCallService or shows a settings dialog. The Compose content watches the view
 * model's state, and once the call is ended it stops the service and closes the activity.
 * callProcessStarted keeps the view model from being seeded and started twice within one activity
 * instance.
 */
package com.solrodor.app.ui.chat

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import com.solrodor.app.data.model.CallType
import com.solrodor.app.service.CallService
import com.solrodor.app.ui.theme.MirrorTheme
import com.solrodor.app.utils.CallSoundManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CallActivity : Hilt_CallActivity() {

    private val viewModel: CallViewModel by viewModels()
    /**
     * Set after the first startCallService run, so the saved-state writes and startCallProcess
     * happen once per activity instance; CallService.start sits above this guard and runs on every
     * call. As a plain field it resets when the activity is recreated.
     */
    private var callProcessStarted = false

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val audioGranted = permissions[Manifest.permission.RECORD_AUDIO] ?: false
        val callType = intent.getStringExtra("callType") ?: "voice"
        val isVideoCall = callType.equals("video", ignoreCase = true)
        // For a voice call CAMERA is never requested, so its missing entry defaults to true; for a
        // video call a missing entry counts as denied. Example: a voice call returning
        // {RECORD_AUDIO=true} gives audioGranted true and cameraGranted true, so the service
        // starts.
        val cameraGranted = permissions[Manifest.permission.CAMERA] ?: !isVideoCall

        if (audioGranted && (cameraGranted || !isVideoCall)) {
            startCallService()
        } else {
            showPermissionDeniedDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Runs before the content is set so the call can appear on a locked or dark screen.
        turnScreenOnAndKeyguardOff()

        enableEdgeToEdge()
        
        // If permissions are already held, the service and the view model process start right here
        // in onCreate; otherwise they start from the launcher callback after the user answers.
        checkPermissionsAndStartService()

        val callType = intent.getStringExtra("callType") ?: "voice"
        val otherUsername = intent.getStringExtra("otherUsername") ?: "User"
        val otherAvatar = intent.getStringExtra("otherAvatar")
        val otherGoogleAvatar = intent.getStringExtra("otherGoogleAvatar")

        setContent {
            MirrorTheme {
                val state by viewModel.uiState.collectAsState()

                // Keyed on isEnded, so the effect runs again each time the flag changes; it acts
                // only once the flag is true.
                LaunchedEffect(state.isEnded) {
                    if (state.isEnded) {
                        CallService.stop(this@CallActivity)
                        finish()
                    }
                }

                CallScreen(
                    callType = CallType.fromApiValue(callType),
                    avatarUrl = otherAvatar,
                    username = otherUsername,
                    googleAvatarUrl = otherGoogleAvatar,
                    state = state,
                    onToggleMute = viewModel::toggleMute,
                    onToggleCamera = viewModel::toggleCamera,
                    onSwitchCamera = viewModel::flipCamera,
                    onEndCall = viewModel::endCall,
                    onInitRenderer = viewModel::initRenderer
                )
            }
        }
    }

    private fun checkPermissionsAndStartService() {
        val callType = intent.getStringExtra("callType") ?: "voice"
        val isVideoCall = callType.equals("video", ignoreCase = true)
        
        // The microphone is always required; the camera is required only when callType equals
        // "video" ignoring case, so any other value, or a missing extra that defaults to "voice",
        // is handled as a voice call.
        val permissions = mutableListOf(Manifest.permission.RECORD_AUDIO)
        if (isVideoCall) {
            permissions.add(Manifest.permission.CAMERA)
        }

        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

        if (allGranted) {
            startCallService()
        } else {
            permissionLauncher.launch(permissions.toTypedArray())
        }
    }

    private fun startCallService() {
        val callId = intent.getStringExtra("callId") ?: ""
        val roomName = intent.getStringExtra("roomName") ?: ""
        val chatId = intent.getStringExtra("chatId") ?: ""
        val callType = intent.getStringExtra("callType") ?: "voice"
        val otherUid = intent.getStringExtra("otherUid") ?: ""
        val otherUsername = intent.getStringExtra("otherUsername") ?: "User"
        val token = intent.getStringExtra("token") ?: ""
        val url = intent.getStringExtra("url") ?: ""
        val otherAvatar = intent.getStringExtra("otherAvatar") ?: ""
        val otherGoogleAvatar = intent.getStringExtra("otherGoogleAvatar")
        
        // Accepts isIncoming as a Boolean or a String extra. A String goes through toBoolean, so
        // only "true" in any case counts: "TRUE" gives true and "yes" gives false. Any other type
        // falls back to getBooleanExtra with default false.
        val isIncoming = when (val extra = intent.getSerializableExtra("isIncoming")) {
            is Boolean -> extra
            is String -> extra.toBoolean()
            else -> intent.getBooleanExtra("isIncoming", false)
        }

        CallService.start(
            context = this,
            callId = callId,
            roomName = roomName,
            callType = callType,
            otherUid = otherUid,
            otherUsername = otherUsername,
            token = token,
            url = url,
            otherAvatar = otherAvatar,
            otherGoogleAvatar = otherGoogleAvatar,
            isIncoming = isIncoming
        )

        if (!callProcessStarted) {
            Log.d("CallActivity", "Starting call process. callId=$callId, isIncoming=$isIncoming")
            // These keys are written into the view model's SavedStateHandle before
            // startCallProcess, so they are already in place when it runs.
            viewModel.savedStateHandle["callId"] = callId
            viewModel.savedStateHandle["chatId"] = chatId
            viewModel.savedStateHandle["roomName"] = roomName
            viewModel.savedStateHandle["callType"] = callType
            viewModel.savedStateHandle["otherUid"] = otherUid
            viewModel.savedStateHandle["otherUsername"] = otherUsername
            viewModel.savedStateHandle["token"] = token
            viewModel.savedStateHandle["url"] = url
            viewModel.savedStateHandle["isIncoming"] = isIncoming
            viewModel.startCallProcess()
            callProcessStarted = true
        }
    }

    private fun showPermissionDeniedDialog() {
        // The dialog cannot be cancelled, so the user must pick a button. Settings opens this
        // app's details page and leaves the activity open; Cancel finishes the activity.
        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage("Mirror needs Microphone (and Camera for video calls) permission to proceed with the call. Please grant them in settings.")
            .setPositiveButton("Settings") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("Cancel") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    private fun turnScreenOnAndKeyguardOff() {
        // From API 27 the activity methods are used; older versions add window flags instead, and
        // only that branch also keeps the screen on and allows locking while the screen is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // requestDismissKeyguard exists from API 26; on older devices this step is skipped. The
        // null callback means the outcome of the dismiss request is not observed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including destroys caused by configuration changes, so outgoing
        // ringing stops whenever this activity instance goes away.
        CallSoundManager.stopOutgoingRinging()
    }
}
