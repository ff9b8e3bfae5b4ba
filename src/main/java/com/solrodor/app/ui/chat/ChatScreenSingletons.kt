/*
 * Holds ready-made composable lambdas for the chat screen: dialog titles, button labels, a notice,
 * two icons and two sample layouts. Each is a val on an object, so every reference returns the
 * same lambda instance. Strings are looked up with stringResource only when a lambda runs, so each
 * must be invoked inside composition. The two layouts render MessageBubble and ChatInput with
 * fixed sample data on an onyx background.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx

object ChatScreenSingletons {

    /**
     * Centered, dimmed caption text; the 14dp and 8dp padding spaces it from whatever container
     * hosts it.
     */
    internal val closedNotFriendsNotice: @Composable
    () -> Unit = @Composable {
        Text(
            text = stringResource(id = R.string.chat_closed_not_friends),
            color = Color.White.copy(alpha = 0.72f),
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }

    internal val errorDialogTitle: @Composable
    () -> Unit = @Composable { Text(stringResource(id = R.string.chat_error_title), color = Color.White) }

    /**
     * The RowScope receiver matches content slots that place children in a row, such as Material 3
     * Button content, so these labels can be passed straight into those slots.
     */
    internal val errorDialogOkText: @Composable
    RowScope.() -> Unit = @Composable { Text(stringResource(id = R.string.chat_ok), color = mirrorPrimary) }

    internal val outOfMinutesDialogTitle: @Composable
    () -> Unit = @Composable { Text(stringResource(id = R.string.chat_out_of_minutes_title), color = Color.White, fontWeight = FontWeight.Black, letterSpacing = 1.sp) }

    /**
     * No color is set here, so the text takes the content color supplied by the enclosing button.
     */
    internal val getMirrorCardButtonText: @Composable
    RowScope.() -> Unit = @Composable { Text(stringResource(id = R.string.chat_get_mirror_card), fontWeight = FontWeight.Bold) }

    /**
     * Half-transparent white makes this choice look secondary next to the bold card button label.
     */
    internal val maybeLaterButtonText: @Composable
    RowScope.() -> Unit = @Composable { Text(stringResource(id = R.string.chat_maybe_later), color = Color.White.copy(alpha = 0.5f)) }

    /**
     * The content description is resolved from resources, so screen readers announce it in the
     * current locale.
     */
    internal val cancelRecordingIcon: @Composable
    () -> Unit = @Composable { Icon(imageVector = Icons.Default.Delete, contentDescription = stringResource(id = R.string.chat_cancel), modifier = Modifier.size(22.dp), tint = Color(0xFFFF6B6B)) }

    internal val closeIcon: @Composable
    () -> Unit = @Composable { Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White) }

    /**
     * Timestamps come from System.currentTimeMillis at composition time, so the sample times
     * change on each run.
     */
    internal val messageBubblesPreview: @Composable
    () -> Unit = @Composable {
        Column(
            modifier = Modifier
                .background(onyx)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Both messages use chatId "c1". Which side each bubble sits on comes from the
            // explicit isOwn flag, not from the fromUid.
            MessageBubble(
                message = ChatMessage(id = "1", chatId = "c1", fromUid = "u1", text = "Hey! How's the new UI coming along?", timestamp = System.currentTimeMillis()),
                isOwn = false
            )
            MessageBubble(
                message = ChatMessage(id = "2", chatId = "c1", fromUid = "my", text = "It's looking cinematic! Onyx background and blue accents really pop.", timestamp = System.currentTimeMillis()),
                isOwn = true
            )
        }
    }

    /**
     * The three calls pass fixed text and empty callbacks, so typing or sending in this layout has
     * no effect.
     */
    internal val chatInputPreview: @Composable
    () -> Unit = @Composable {
        Column(
            modifier = Modifier
                .background(onyx)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ChatInput("", {}, {})
            // A non-empty string shows how the input field looks with text already entered.
            ChatInput("Hey! Check out this new design.", {}, {})
            // Unlike the two calls above, this one also passes true and 12500L as extra positional
            // arguments.
            ChatInput("", {}, {}, true, 12500L)
        }
    }
}
