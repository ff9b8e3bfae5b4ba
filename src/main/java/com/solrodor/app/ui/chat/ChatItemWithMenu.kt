/*
 * Renders one chat-list row from a ChatListItem and sends its taps and menu actions back to the
 * callbacks and to ChatListViewModel. It first picks the preview text from the last message's
 * type, content and sender. It then lays out the avatar, the name with an optional pin icon, the
 * preview, an unread badge and an overflow menu. Two pieces of local state, menuOpen and
 * confirmDelete, drive the dropdown and the delete dialog. Deletion reaches the view model only
 * through the dialog's confirm button.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.ChatListItem
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary

/**
 * One row of the chat list: the other party's avatar (a tap opens their moment when they have
 * one), name and last message, opening the chat on a tap. Its menu views the profile, pins or
 * unpins the chat and deletes it after a confirmation.
 */
@Composable
fun ChatItemWithMenu(
    chat: ChatListItem,
    viewModel: ChatListViewModel,
    onChatClick: (String) -> Unit,
    onMomentClick: (String, String) -> Unit,
    onViewProfile: (String) -> Unit,
) {
    // Collected so the preview can tell whether the last message came from this user; the row
    // recomposes when the view model's uid changes.
    val currentUid by viewModel.currentUid.collectAsState()
    // Both flags start false and survive recomposition, so a freshly composed row shows neither
    // the menu nor the dialog.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    val singletons = ChatListScreenSingletons
    // Branches are tried in order, so a call message always gets a call text even when lastMessage
    // is empty. For example, type "call" with outcome "declined" gives the declined string, and a
    // null or unknown outcome gives the generic call string.
    val preview = when {
        chat.lastMessageType == "call" -> stringResource(
            when (chat.lastCallOutcome) {
                "missed" -> R.string.chat_list_missed_call
                "declined" -> R.string.chat_list_call_declined
                "cancelled" -> R.string.chat_list_call_cancelled
                else -> R.string.chat_list_call_generic
            }
        )
        // Reached only for non-call messages; both null and "" show the no-messages text.
        chat.lastMessage.isNullOrEmpty() -> stringResource(R.string.chat_list_no_messages)
        // The explicit null check keeps a message without a sender from ever counting as this
        // user's; own messages are wrapped in the "me" format with the text as its argument.
        chat.lastSenderId != null && chat.lastSenderId == currentUid -> stringResource(R.string.chat_list_last_message_me, chat.lastMessage)
        else -> chat.lastMessage
    }
    // Tapping anywhere on the row opens the chat by its id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onChatClick(chat.chatId) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar's plain tap also opens the chat; moment taps hand over the other party's uid
        // and username instead.
        MirrorAvatar(
            avatarUrl = chat.otherAvatarUrl,
            size = 52.dp,
            hasActiveMoment = chat.hasActiveMoment,
            onClick = { onChatClick(chat.chatId) },
            onMomentClick = { onMomentClick(chat.otherUid, chat.otherUsername) },
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the avatar, spacer, badge and
        // menu, so a long preview is cut with an ellipsis instead of pushing the badge out.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(chat.otherUsername, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                if (chat.pinned) singletons.pinIcon()
            }
            // Unread chats show their preview in white, read ones in the secondary color.
            Text(
                text = preview,
                color = if (chat.unreadCount > 0) Color.White else TextSecondary,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The badge appears only for a positive count and prints the number as is, so 120 shows
        // "120".
        if (chat.unreadCount > 0) {
            Text(
                text = chat.unreadCount.toString(),
                modifier = Modifier.background(MirrorPrimary, CircleShape).padding(horizontal = 7.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 12.sp,
            )
        }
        // The Box anchors the dropdown to the overflow button's position.
        Box {
            IconButton(onClick = { menuOpen = true }, content = singletons.moreActionsIcon)
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }, modifier = Modifier.background(Gunmetal)) {
                // Every menu item clears menuOpen before acting, so the menu does not stay open
                // over the next screen or dialog.
                DropdownMenuItem(text = singletons.viewProfileMenuText, onClick = { menuOpen = false; onViewProfile(chat.otherUid) })
                // Label and action both come from chat.pinned as last composed; the click sends
                // the opposite, so a pinned chat calls setPinned(chatId, false).
                DropdownMenuItem(
                    text = { Text(stringResource(if (chat.pinned) R.string.chat_list_unpin else R.string.chat_list_pin), color = Color.White) },
                    onClick = { menuOpen = false; viewModel.setPinned(chat.chatId, !chat.pinned) },
                )
                // Delete does not delete; it only raises the confirmation flag.
                DropdownMenuItem(text = singletons.deleteMenuText, onClick = { menuOpen = false; confirmDelete = true })
            }
        }
    }
    // Composed outside the Row while confirmDelete is true. Tapping outside, Back, or the back
    // button only clear the flag. Confirm clears it and then calls deleteChat with this row's chat
    // id.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            containerColor = Gunmetal,
            title = singletons.deleteDialogTitle,
            text = singletons.deleteDialogText,
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; viewModel.deleteChat(chat.chatId) }, content = singletons.deleteConfirmButtonText)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = singletons.deleteBackButtonText) },
        )
    }
}
