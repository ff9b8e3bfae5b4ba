/*
 * Draws the bottom input row of a chat without holding any state: the caller owns the text and the
 * recording values and gets changes through onTextChange and onSend. One Row switches between a
 * recording timer and the text field with its send button, and the weight modifier stretches
 * either one across the width left over.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary

/**
 * The message field with its send button; while a voice note records, the elapsed time instead.
 */
@Composable
fun ChatInput(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    isRecording: Boolean = false,
    recordingMs: Long = 0L,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // While recording, the field and the send button are not composed at all, so this row can
        // neither change nor send text until recording stops.
        if (isRecording) {
            // Whole seconds, truncated: 61999 ms gives 61 s, shown as 1:01.
            val seconds = recordingMs / 1000
            Text(
                text = "${stringResource(R.string.chat_recording_text)} ${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}",
                modifier = Modifier.weight(1f).padding(16.dp),
                color = Color(0xFFFF6B6B),
            )
        } else {
            // The weight lets the field fill whatever width the send button leaves. Transparent
            // indicator colours leave only the rounded container visible.
            TextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.chat_message_hint), color = TextSecondary) },
                shape = RoundedCornerShape(24.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Gunmetal,
                    unfocusedContainerColor = Gunmetal,
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
            )
            // Blank text, such as spaces only, disables sending. The tint uses the same isNotBlank
            // test, so a grey icon always matches a disabled button.
            IconButton(onClick = onSend, enabled = text.isNotBlank()) {
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = stringResource(R.string.chat_send),
                    tint = if (text.isNotBlank()) MirrorPrimary else TextSecondary,
                )
            }
        }
    }
}
