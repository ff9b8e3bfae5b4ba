package com.solrodor.app.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

// Watches scroll position and triggers loadMoreMessages when one of the last five items becomes visible
suspend fun watchForLoadMore(listState: LazyListState, viewModel: ChatViewModel) {
    // Thanks to distinctUntilChanged, a load fires once per false-to-true change, not on every
    // scroll frame.
    snapshotFlow {
        val info = listState.layoutInfo
        // If no items are visible, this falls back to 0.
        val lastVisibleIndex = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        // With 30 items, this is true once index 25 or higher is visible. An empty list always
        // gives false.
        info.totalItemsCount > 0 && lastVisibleIndex >= info.totalItemsCount - 5
    }
        .distinctUntilChanged()
        .collect { nearTop ->
            if (nearTop) {
                viewModel.loadMoreMessages()
            }
        }
}
