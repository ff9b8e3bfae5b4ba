/*
 * Renders one chat message as a bubble at most 280dp wide, placed at the end edge for the user's
 * own messages and at the start edge otherwise. The message type selects the body: a voice message
 * gets a play or stop button and an m:ss duration, a photo gets a status label, and any other type
 * shows its text. Playback state lives with the caller through isPlaying and the callbacks; the
 * bubble only decides which callback a tap fires.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.ChatSoundManager

/**
 * One chat message: own messages on the right in the primary colour, the other party's on the
 * left. A voice message plays and stops through the callbacks; a view-once photo is opened with
 * [onViewPhoto] until it has been viewed (viewedAt set), and a heard voice message has expired.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    isOwn: Boolean,
    isPlaying: Boolean = false,
    onPlayVoice: () -> Unit = {},
    onStopVoice: () -> Unit = {},
    onViewPhoto: (ChatMessage) -> Unit = {},
) {
    // A viewedAt value of any kind counts as expired; the timestamp itself is never read.
    val expired = message.viewedAt != null
    // Captured during composition because the effect below runs in a coroutine and cannot read
    // composition locals.
    val context = LocalContext.current
    // As the bubble first shows: an own message's sent sound and haptic tap (once per message id).
    LaunchedEffect(message.id) { ChatSoundManager.playMessageSentForNewBubble(context, message.id, isOwn) }
    // A full-width box lets the content alignment push the bubble to either edge.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isOwn) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // Background comes before padding, so the colour also fills the 12dp by 8dp inset. Text
        // longer than the width cap wraps inside it.
        Row(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(if (isOwn) MirrorPrimary else Gunmetal, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Exact lowercase string match; any other value falls through to the plain text
            // branch.
            when (message.type) {
                "voice" -> if (expired && !isOwn) {
                    // Only the receiver sees the expired label; the sender keeps a working play
                    // button on a heard voice message.
                    Text(stringResource(R.string.chat_voice_expired), color = TextSecondary, fontSize = 14.sp)
                } else {
                    // One button toggles: while isPlaying it calls onStopVoice, otherwise
                    // onPlayVoice.
                    IconButton(onClick = if (isPlaying) onStopVoice else onPlayVoice) {
                        Icon(
                            imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                            contentDescription = stringResource(if (isPlaying) R.string.chat_stop else R.string.chat_play),
                            tint = Color.White,
                        )
                    }
                    // Minutes, then seconds padded to two digits: 75 gives "1:15", 5 gives "0:05",
                    // and null gives "0:00". Minutes are not capped, so 3600 gives "60:00".
                    Text("${(message.durationSec ?: 0) / 60}:${((message.durationSec ?: 0) % 60).toString().padStart(2, '0')}", color = Color.White)
                }
                "photo" -> {
                    Icon(Icons.Default.Image, contentDescription = stringResource(R.string.chat_view_once_photo), tint = Color.White)
                    Spacer(modifier = Modifier.width(8.dp))
                    // Sender: "opened" once viewed, else "sent". Receiver: "expired" once viewed,
                    // else "tap to view".
                    val label = when {
                        isOwn -> if (expired) R.string.chat_photo_opened else R.string.chat_photo_sent
                        expired -> R.string.chat_photo_expired
                        else -> R.string.chat_photo_tap_to_view
                    }
                    // Only the receiver's unviewed photo responds to taps, and onViewPhoto
                    // receives the whole message.
                    Text(
                        text = stringResource(label),
                        modifier = Modifier.clickable(enabled = !isOwn && !expired) { onViewPhoto(message) },
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                }
                else -> Text(message.text, color = Color.White, fontSize = 15.sp)
            }
        }
    }
}
