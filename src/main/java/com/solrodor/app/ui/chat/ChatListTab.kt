/*
 * Builds the chat tab: a search field, then search results, the call-card screen, or a filtered
 * chat list with pull-to-refresh. Data comes from ChatListViewModel's uiState and searchState
 * flows, and the chosen filter lives in local remembered state. A non-blank query ends the layout
 * after the results, and the Cards filter ends it after the tabs, so the chat list only appears
 * with no query and a non-Cards filter. Chat rows and search hits both turn a chat id into the
 * other party's uid before calling onOpenChat.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solrodor.app.R
import com.solrodor.app.data.model.ChatSearchChatResult
import com.solrodor.app.data.model.ChatSearchMessageResult
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary

/**
 * The Chat tab: the chats with their last message and unread count under the filter tabs (Chats,
 * Pinned, Unread, and Cards, which shows the call cards), and a search over chats and messages.
 * A chat or a search hit opens the chat with [onOpenChat] (chat id, other uid).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    viewModel: ChatListViewModel,
    onNavigate: (MirrorNavDestination) -> Unit,
    onOpenChat: (String, String) -> Unit,
    onMomentClick: (String, String) -> Unit,
    onViewProfile: (String) -> Unit,
) {
    // uiState carries the chats plus the loading, refreshing and error flags read further down.
    val uiState by viewModel.uiState.collectAsState()
    // searchState holds the query shown in the field and the last search response.
    val searchState by viewModel.searchState.collectAsState()
    // Remembered here, so the filter goes back to CHATS whenever this composable leaves
    // composition.
    val selectedFilter = remember { mutableStateOf(ChatFilter.CHATS) }
    val filters = ChatFilter.values()
    val singletons = ChatListScreenSingletons
    val chats = uiState.chats
    // Recomputed on every recomposition from the full list. CHATS and CARDS both fall to else and
    // keep all chats, though CARDS never reaches the list.
    val shown = when (selectedFilter.value) {
        ChatFilter.PINNED -> chats.filter { it.pinned }
        ChatFilter.UNREAD -> chats.filter { it.unreadCount > 0 }
        else -> chats
    }
    // Looks the id up in the full list rather than in shown; an id that is no longer there makes
    // the tap do nothing.
    val openChat: (String) -> Unit = { chatId -> chats.firstOrNull { it.chatId == chatId }?.let { onOpenChat(chatId, it.otherUid) } }

    MirrorScaffold(currentDestination = MirrorNavDestination.Chat, onNavigate = onNavigate, topBar = singletons.topBar) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke goes to viewModel.search, and the field shows searchState.query, so
            // what appears is whatever query the view model stores.
            OutlinedTextField(
                value = searchState.query,
                onValueChange = { viewModel.search(it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                placeholder = { Text(stringResource(R.string.nav_search), color = TextSecondary) },
                singleLine = true,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Gunmetal,
                    unfocusedContainerColor = Gunmetal,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = Color.Transparent,
                ),
            )
            // A query of only spaces counts as empty and keeps the normal list. return@Column
            // stops the Column's content here, so tabs, cards and list are not composed during a
            // search.
            if (searchState.query.isNotBlank()) {
                // Message hits carry no uid, so the lambda falls back to the loaded chats; if the
                // chat is not there either, the tap is dropped.
                SearchResults(searchState.response?.chats.orEmpty(), searchState.response?.messages.orEmpty()) { chatId, otherUid ->
                    (otherUid ?: chats.firstOrNull { it.chatId == chatId }?.otherUid)?.let { onOpenChat(chatId, it) }
                }
                return@Column
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // Each tab is keyed by its filter name. Its content comes from ChatFilterTabItem,
                // which is given the filters and the MutableState holding the choice, and is
                // invoked with the item scope and index.
                items(filters.size, ChatFilterKey({ it.name }, filters), ChatFilterContentType(ChatFilterNullContentType, filters)) {
                    ChatFilterTabItem(filters, selectedFilter)(this, it)
                }
            }
            // The Cards filter swaps the list for CallCardScreen with its own Hilt view model and
            // stops composing below it.
            if (selectedFilter.value == ChatFilter.CARDS) {
                CallCardScreen(hiltViewModel())
                return@Column
            }
            // Pulling calls refresh; the indicator follows uiState.isRefreshing, not the gesture
            // itself.
            PullToRefreshBox(isRefreshing = uiState.isRefreshing, onRefresh = { viewModel.refresh() }, modifier = Modifier.fillMaxSize()) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Checked in order. The spinner and the error block only appear while there
                    // are no chats at all, so cached chats keep showing through a reload or a
                    // failed refresh.
                    when {
                        uiState.isLoading && chats.isEmpty() -> item(content = singletons.loadingItem)
                        uiState.errorMessage != null && chats.isEmpty() -> item {
                            // Error view: a title, the view model's message and a retry button
                            // that runs the same refresh as a pull.
                            Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(stringResource(R.string.chat_list_error_title), color = Color.White, fontWeight = FontWeight.Bold)
                                Text(uiState.errorMessage.orEmpty(), color = TextSecondary, modifier = Modifier.padding(vertical = 8.dp))
                                Button(onClick = { viewModel.refresh() }, content = singletons.retryButtonText)
                            }
                        }
                        // Reached when chats exist, or none have loaded yet without an error, but
                        // the current filter leaves nothing to show.
                        shown.isEmpty() -> item {
                            // The empty text matches the filter; CHATS gets the generic one.
                            val empty = when (selectedFilter.value) {
                                ChatFilter.PINNED -> R.string.chat_list_empty_pinned
                                ChatFilter.UNREAD -> R.string.chat_list_empty_unread
                                else -> R.string.chat_list_empty_generic
                            }
                            // fillParentMaxSize makes the single item as large as the list's
                            // viewport, which centers the text on screen.
                            Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                                Text(stringResource(empty), color = TextSecondary)
                            }
                        }
                        else -> items(shown.size, ChatItemKey({ it.chatId }, shown), ChatItemContentType(ChatItemNullContentType, shown)) {
                            // Rows are keyed by chat id. Each row gets openChat, which maps the id
                            // to the other uid, in place of the raw onOpenChat.
                            ChatItemRow(shown, viewModel, openChat, onMomentClick, onViewProfile)(this, it)
                        }
                    }
                }
            }
        }
    }
}

/** The chats whose name and the messages whose text match the query; a hit opens its chat (chat id, other uid if known). */
@Composable
private fun SearchResults(
    chats: List<ChatSearchChatResult>,
    messages: List<ChatSearchMessageResult>,
    onOpen: (String, String?) -> Unit,
) {
    // Both lists are widened to List<Any> for the key and content-type helpers; each key lambda
    // casts back to the type of the list it was handed.
    val chatHits: List<Any> = chats
    val messageHits: List<Any> = messages
    // Chat hits come first, then message hits, in one scrolling column.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        items(chatHits.size, NestedItemKeyAt({ (it as ChatSearchChatResult).chatId }, chatHits), NestedItemContentTypeAt(ChatHitNullContentType, chatHits)) {
            val hit = chats[it]
            // A chat hit shows only the name and passes its uid straight through.
            SearchHit(hit.otherUsername, null) { onOpen(hit.chatId, hit.otherUid) }
        }
        items(messageHits.size, ItemKeyAt({ (it as ChatSearchMessageResult).messageId }, messageHits), ItemContentTypeLookup(MessageHitNullContentType(), messageHits)) {
            val hit = messages[it]
            // A message hit shows the matched text under the name and passes null, leaving the uid
            // lookup to the caller.
            SearchHit(hit.otherUsername, hit.text) { onOpen(hit.chatId, null) }
        }
    }
}

/**
 * One search hit: the name in bold and, when text is non-null, a single line of it cut with an
 * ellipsis; the whole row is clickable.
 */
@Composable
private fun SearchHit(name: String, text: String?, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(name, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        if (text != null) Text(text, color = TextSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
