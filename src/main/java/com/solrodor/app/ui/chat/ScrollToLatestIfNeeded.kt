package com.solrodor.app.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.solrodor.app.data.model.ChatMessage

// Scrolls to item 0 when the list is already near it or when item 0 is a message from the current user
suspend fun scrollToLatestIfNeeded(
    displayItems: List<Any>,
    listState: LazyListState,
    currentUid: State<String>
) {
    if (displayItems.isNotEmpty()) {
        // Index 0 or 1 counts as near the latest entry. Further away, the position is kept unless
        // the newest item was sent by the current user.
        val nearBottom = listState.firstVisibleItemIndex <= 1
        // Index 0 holds the most recent item. A date divider there never counts as fromMe.
        val last = displayItems.firstOrNull()
        val fromMe = last is ChatMessage && last.fromUid == currentUid.value
        if (nearBottom || fromMe) {
            listState.animateScrollToItem(0)
        }
    }
}
