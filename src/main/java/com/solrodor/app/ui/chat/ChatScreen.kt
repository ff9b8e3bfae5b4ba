/*
 * Renders one conversation and connects its input, calls and incoming events to ChatViewModel.
 * Flows from the view model become Compose state, and the messages pass through displayItemsOf
 * into a list of messages, grouped calls and date dividers. A reversed LazyColumn shows that list
 * through ChatItemContent. Effects keyed on the view model run collectors for navigation, closing,
 * WebSocket and push events, while separate effects handle paging, scrolling to the latest item,
 * and turning a call-launch event into a CallActivity start. Dialogs for errors, missing call
 * cards and the photo viewer are composed after the scaffold from their own state.
 */
package com.solrodor.app.ui.chat

import android.Manifest
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.solrodor.app.R
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** How long a view-once photo stays open once it has loaded. */
private const val PHOTO_VIEW_MS = 10_000L

/**
 * One chat: the other party in the top bar (typing, online) with the call controls, the messages
 * newest at the bottom (older pages load as the list nears its top), and the input with photo and
 * voice, or the closed notice once the two are no longer friends.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    onNavigateToCards: () -> Unit,
) {
    val context = LocalContext.current
    val singletons = ChatScreenSingletons
    // Several flows are kept as State objects rather than unwrapped with by, so they can be passed
    // to ChatItemContent as holders.
    val uiState = viewModel.uiState.collectAsState()
    val isClosed = viewModel.isChatClosed.collectAsState()
    val voiceEligibility = viewModel.voiceEligibility.collectAsState()
    val videoEligibility = viewModel.videoEligibility.collectAsState()
    val uid = viewModel.currentUid.collectAsState()
    // Maps a null uid to "" so readers get a plain String; the derived state keeps tracking uid
    // although the remember has no key.
    val currentUid = remember { derivedStateOf { uid.value.orEmpty() } }
    val profile by viewModel.otherUserProfile.collectAsState()
    val callLaunch by viewModel.callLaunchEvents.collectAsState()
    // Holds the call type that was refused; null means the dialog is hidden.
    val showNoCardsDialog = remember { mutableStateOf<CallType?>(null) }
    val viewingPhotoMessage = remember { mutableStateOf<ChatMessage?>(null) }
    var text by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Resolved here because displayItemsOf is a plain function and cannot call stringResource.
    val yesterday = stringResource(R.string.time_yesterday)
    // Rebuilt only when the messages list changes. The yesterday label is decided at that moment
    // from the current time.
    val displayItems = remember(uiState.value.messages) { displayItemsOf(uiState.value.messages, yesterday) }
    // ChatItemContent is handed the State holders themselves, not their current values.
    val content = ChatItemContent(displayItems, isClosed, videoEligibility, voiceEligibility, viewModel, showNoCardsDialog, currentUid, uiState, viewingPhotoMessage)

    // Recording starts only when the permission is granted; a denial leaves the screen unchanged.
    val recordPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.startRecording()
    }
    // The picker returns null when the user backs out, and nothing is uploaded then.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.uploadAndSendPhoto(context, uri)
    }
    // Checks the eligibility for the requested type. A missing value counts as not allowed, so an
    // early tap before eligibility loads opens the out-of-minutes dialog instead of starting a
    // call.
    val startCall: (CallType) -> Unit = { callType ->
        val eligibility = if (callType == CallType.VIDEO) videoEligibility.value else voiceEligibility.value
        if (eligibility == null || !eligibility.canCall) showNoCardsDialog.value = callType else viewModel.startCall(callType)
    }

    // Each of these collectors runs while the screen is composed with this view model and is
    // restarted if a different view model is passed.
    LaunchedEffect(viewModel) { viewModel.navigateToCards.collect(NavigateToCardsCollector(onNavigateToCards)) }
    LaunchedEffect(viewModel) { viewModel.isChatClosed.collect(RecordingStateCollector(viewModel)) }
    LaunchedEffect(viewModel) { viewModel.repository.wsEvents.collect(WebSocketFrameCollector(viewModel)) }
    LaunchedEffect(viewModel) { viewModel.repository.eventBus.events.collect(PushEventCollector(viewModel)) }
    // Keyed on the list state, so paging watches the same scroll position for the screen's
    // lifetime.
    LaunchedEffect(listState) { watchForLoadMore(listState, viewModel) }
    // Keyed on the first display item, which is the newest one and sits at the bottom of the
    // reversed list, so this reruns whenever a newer item arrives.
    LaunchedEffect(displayItems.firstOrNull()) { scrollToLatestIfNeeded(displayItems, listState, currentUid) }
    LaunchedEffect(callLaunch) {
        // A null event means nothing to launch.
        val event = callLaunch ?: return@LaunchedEffect
        // The activity is started before the event is consumed. Profile fields are read at launch
        // time, so a profile that has not loaded yet sends null name and avatar extras.
        context.startActivity(Intent(context, CallActivity::class.java).apply {
            putExtra("callId", event.callId)
            putExtra("chatId", viewModel.chatId)
            putExtra("roomName", event.roomName)
            putExtra("token", event.token)
            putExtra("url", event.url)
            // The call type travels as its API value.
            putExtra("callType", event.callType.toApiValue())
            putExtra("otherUid", viewModel.otherUid)
            putExtra("otherUsername", profile?.username)
            putExtra("otherAvatar", profile?.avatarUrl)
            putExtra("otherGoogleAvatar", profile?.googleProfilePictureUrl)
            // Marks this as an outgoing call for CallActivity.
            putExtra("isIncoming", false)
        })
        viewModel.consumeCallLaunchEvent()
    }

    MirrorScaffold(topBar = {
        MirrorTopBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MirrorAvatar(profile?.avatarUrl, googleProfilePictureUrl = profile?.googleProfilePictureUrl, size = 36.dp)
                    Spacer(modifier = Modifier.width(10.dp))
                    Column {
                        Text(profile?.username.orEmpty(), fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        // Typing wins over presence; with neither, no status line is drawn.
                        val status = when {
                            uiState.value.isOtherUserTyping -> stringResource(R.string.chat_typing_indicator)
                            profile?.presence?.isOnline == true -> stringResource(R.string.chat_active_now)
                            else -> null
                        }
                        if (status != null) Text(status, color = MirrorPrimary, fontSize = 12.sp)
                    }
                }
            },
            onBack = onBack,
            actions = {
                IconButton(onClick = { startCall(CallType.VOICE) }, enabled = !isClosed.value) {
                    // Both call buttons are disabled once the chat is closed and otherwise go
                    // through startCall's eligibility check.
                    Icon(Icons.Default.Call, contentDescription = stringResource(R.string.chat_voice))
                }
                IconButton(onClick = { startCall(CallType.VIDEO) }, enabled = !isClosed.value) {
                    Icon(Icons.Default.Videocam, contentDescription = stringResource(R.string.chat_video))
                }
            },
        )
    }) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Shown above the list while loading, without hiding messages already there.
            if (uiState.value.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = MirrorPrimary)
            // reverseLayout puts index 0 at the bottom. That fits the newest-first display list:
            // index 0 is the latest item, and scrolling up moves toward older pages.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                reverseLayout = true,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // Keys come from itemKeyOf, so messages, call groups and dividers keep stable
                // identities across updates.
                items(displayItems.size, ItemKeyAt(::itemKeyOf, displayItems), ItemContentTypeAt(MessageNullContentType, displayItems)) {
                    // The shared content lambda is invoked with the item scope and index and picks
                    // what to draw from displayItems.
                    Box(modifier = Modifier.padding(vertical = 3.dp)) { content(this@items, it) }
                }
            }
            // When the chat is closed, the notice replaces the whole input row, so no sending,
            // photo or recording controls are offered.
            if (isClosed.value) {
                Box(modifier = Modifier.fillMaxWidth().background(Gunmetal), contentAlignment = Alignment.Center) {
                    singletons.closedNotFriendsNotice()
                }
            } else {
                // The recording flag switches both side buttons: cancel instead of photo on the
                // left, send instead of mic on the right.
                val recording = uiState.value.isRecording
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (recording) {
                        IconButton(onClick = { viewModel.cancelRecording() }, content = singletons.cancelRecordingIcon)
                    } else {
                        IconButton(onClick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                            Icon(Icons.Default.Image, contentDescription = stringResource(R.string.chat_send_photo), tint = TextSecondary)
                        }
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        // The text lives in this composable. Each change also reports typing, and
                        // send passes the current text before clearing the field.
                        ChatInput(
                            text,
                            { text = it; viewModel.onTypingTextChanged(it) },
                            { viewModel.sendMessage(text); text = "" },
                            recording,
                            uiState.value.recordingDurationMs,
                        )
                    }
                    if (recording) {
                        // Stopping the recording is the send action for a voice message.
                        IconButton(onClick = { viewModel.stopRecording() }) {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.chat_send), tint = MirrorPrimary)
                        }
                    } else {
                        // Permission is requested on every mic tap; the launcher's callback starts
                        // recording only if it is granted.
                        IconButton(onClick = { recordPermission.launch(Manifest.permission.RECORD_AUDIO) }) {
                            Icon(Icons.Default.Mic, contentDescription = stringResource(R.string.chat_record), tint = TextSecondary)
                        }
                    }
                }
            }
        }
    }

    // Shown while the view model holds an error; dismissing and OK both clear it.
    uiState.value.error?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            containerColor = Gunmetal,
            title = singletons.errorDialogTitle,
            text = { Text(error, color = TextSecondary) },
            confirmButton = { TextButton(onClick = { viewModel.clearError() }, content = singletons.errorDialogOkText) },
        )
    }
    // Both buttons close the dialog; the confirm button also navigates to the cards screen.
    if (showNoCardsDialog.value != null) {
        AlertDialog(
            onDismissRequest = { showNoCardsDialog.value = null },
            containerColor = Gunmetal,
            title = singletons.outOfMinutesDialogTitle,
            text = { Text(stringResource(R.string.chat_out_of_minutes_text), color = TextSecondary) },
            confirmButton = {
                Button(onClick = { showNoCardsDialog.value = null; onNavigateToCards() }, content = singletons.getMirrorCardButtonText)
            },
            dismissButton = { TextButton(onClick = { showNoCardsDialog.value = null }, content = singletons.maybeLaterButtonText) },
        )
    }
    // The viewer stays open while a message is set; every close path sets it back to null.
    viewingPhotoMessage.value?.let { PhotoViewer(it, viewingPhotoMessage) }
}

/** A received view-once photo, full screen, until closed or [PHOTO_VIEW_MS] after it has loaded. */
@Composable
private fun PhotoViewer(message: ChatMessage, viewing: MutableState<ChatMessage?>) {
    // All three flags start fresh each time the viewer opens.
    val isLoading = remember { mutableStateOf(true) }
    val isError = remember { mutableStateOf(false) }
    val hasStartedTimer = remember { mutableStateOf(false) }
    val close = { viewing.value = null }
    // Nothing in this function sets hasStartedTimer, so only the image listener can start the
    // timer. Once it flips to true, the effect waits PHOTO_VIEW_MS (10 s) and closes. Closing
    // earlier removes the effect and cancels the delay.
    LaunchedEffect(hasStartedTimer.value) {
        if (hasStartedTimer.value) {
            delay(PHOTO_VIEW_MS)
            close()
        }
    }
    // usePlatformDefaultWidth = false lets the dialog cover the full screen instead of the default
    // dialog width.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // The request for the message's mediaUrl carries a listener that updates the loading,
            // error and timer flags.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(message.mediaUrl)
                    .listener(PhotoViewerImageListener(isLoading, isLoading, isError, isLoading, hasStartedTimer)).build(),
                contentDescription = stringResource(R.string.chat_photo_preview),
                modifier = Modifier.fillMaxSize(),
            )
            // The spinner shows only while loading with no error, so a failure replaces it with
            // the message below.
            if (isLoading.value && !isError.value) CircularProgressIndicator(color = MirrorPrimary)
            if (isError.value) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(32.dp)) {
                    Text(stringResource(R.string.chat_photo_load_failed), color = Color.White, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.chat_photo_load_failed_reason), color = TextSecondary)
                }
            }
            // The close button sits in the top-right corner and closes at any time, even while
            // loading.
            IconButton(onClick = close, modifier = Modifier.align(Alignment.TopEnd).padding(16.dp), content = ChatScreenSingletons.closeIcon)
        }
    }
}

/**
 * Gives each display item a lazy-list key; the "call_" and "date_" prefixes keep the three kinds
 * from colliding. A group's key uses its first message, which is the oldest in the group, so it
 * stays the same as newer calls join. An empty group would give "call_null".
 */
private fun itemKeyOf(item: Any): Any = when (item) {
    is ChatMessage -> item.id
    is GroupedCall -> "call_" + item.messages.firstOrNull()?.id
    is DateDivider -> "date_" + item.dateStr
    else -> item
}

/**
 * The messages (newest first) as the list shows them: consecutive call messages grouped into one
 * bubble, and a date divider above each day's messages.
 */
private fun displayItemsOf(messages: List<ChatMessage>, yesterday: String): List<Any> {
    // The day key uses a fixed pattern and Locale.US, so day comparisons do not depend on the
    // device locale; only the label is localized.
    val dayKey = SimpleDateFormat("yyyyMMdd", Locale.US)
    val dayLabel = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())
    // Yesterday is taken as now minus 24 hours, formatted as a day key.
    val yesterdayKey = dayKey.format(Date(System.currentTimeMillis() - 86_400_000L))
    val items = mutableListOf<Any>()
    // Walks the messages newest first, adding each message and, where a day ends, its divider.
    messages.forEachIndexed { i, message ->
        val last = items.lastOrNull()
        // A call directly after a group joins it at the front, which leaves each group oldest
        // first. For example, calls c3, c2, c1 give [c3], then [c2, c3], then [c1, c2, c3]. A
        // divider between calls ends the group, so no group spans two days.
        if (message.type == "call" && last is GroupedCall) items[items.lastIndex] = GroupedCall(listOf(message) + last.messages)
        else items += if (message.type == "call") GroupedCall(listOf(message)) else message
        // The divider goes after a message when the next, older message falls on another day, or
        // when there is no next one. In the reversed list it therefore appears above that day's
        // messages, and the oldest day always gets one.
        val day = dayKey.format(Date(message.timestamp))
        if (messages.getOrNull(i + 1)?.let { dayKey.format(Date(it.timestamp)) } != day) {
            // Only yesterday gets the localized word; today and earlier days show the full date
            // label.
            items += DateDivider(if (day == yesterdayKey) yesterday else dayLabel.format(Date(message.timestamp)))
        }
    }
    // The result has messages, GroupedCall and DateDivider entries mixed, which is why it is typed
    // List<Any>.
    return items
}
