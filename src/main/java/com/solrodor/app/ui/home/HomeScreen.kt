/*
 * Builds the home feed as one LazyColumn inside the app scaffold, with pull to refresh: a few
 * fixed header items, one item per paged post, then a closing notice. Nearly all data comes from
 * FeedViewModel flows collected as Compose state. The screen itself keeps only the draft text, the
 * post being edited, two dialog flags and a map of per-post visibility states. That map is filled
 * from hiddenPostDao on first composition and updated through keep whenever a post is scrolled
 * past or liked. The shows check reads it to decide which posts render and which notice closes the
 * list.
 */
package com.solrodor.app.ui.home

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.app.R
import com.solrodor.app.data.local.dao.HiddenPostDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.local.entities.toLocalState
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.FeedNotice
import com.solrodor.app.utils.FeedVisibility
import com.solrodor.app.utils.TrackDwell
import com.solrodor.app.utils.feedNotice
import com.solrodor.app.viewmodel.FeedViewModel
import kotlinx.coroutines.launch

/**
 * Each pair holds the feed type string passed to setFeedType and the string resource of its chip's
 * label; the list order is the chip order.
 */
private val feedTypes = listOf(
    "global" to R.string.home_tab_global,
    "media" to R.string.home_tab_media,
    "friends" to R.string.home_tab_friends,
)

/**
 * The feed: moments, the feed types and a selected hashtag, the text composer with hashtag suggestions and the photo
 * and video entries (open with a media card), trending hashtags, then the paged posts. A post leaves the feed once
 * [FeedVisibility] says it was seen; its state is kept in [hiddenPostDao]. The top bar shows the download card's badge
 * while it is active.
 */
@Composable
fun HomeScreen(
    viewModel: FeedViewModel,
    hiddenPostDao: HiddenPostDao,
    onNavigate: (MirrorNavDestination) -> Unit,
    onUserClick: (String) -> Unit,
    onMomentClick: (String, Rect) -> Unit,
    onAddMomentClick: () -> Unit,
    onMomentsClick: () -> Unit,
) {
    val context = LocalContext.current
    // Reading posts[index] below both returns the item and lets Paging load more pages as the list
    // nears its loaded end.
    val posts = viewModel.feedState.collectAsLazyPagingItems()
    val feedType by viewModel.feedType.collectAsState()
    val selectedHashtag by viewModel.selectedHashtag.collectAsState()
    val moments by viewModel.moments.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val walletBalance by viewModel.walletBalance.collectAsState()
    val isPhotoPostEnabled by viewModel.isPhotoPostEnabled.collectAsState()
    val trending by viewModel.trendingHashtags.collectAsState()
    val suggestions by viewModel.hashtagSuggestions.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val error by viewModel.error.collectAsState()
    val downloadCardStatus by viewModel.downloadCardStatus.collectAsState()
    val uid = viewModel.getCurrentUid()
    val toast = { text: String -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }

    // These are held with remember, not rememberSaveable, so the draft, the open edit and both
    // dialog flags start over whenever the screen's composition is created anew.
    var draft by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<PostDto?>(null) }
    var showDownloadCard by remember { mutableStateOf(false) }
    var showMediaCard by remember { mutableStateOf(false) }
    // A snapshot state map keyed by post id, so writing a post's state recomposes the items that
    // read it through shows.
    val seen = remember { mutableStateMapOf<String, FeedVisibility.LocalState>() }
    // Runs once per composition of the screen; putIfAbsent lets a state already written in this
    // session win over the stored row for the same post.
    LaunchedEffect(Unit) { hiddenPostDao.getAll().forEach { seen.putIfAbsent(it.postId, it.toLocalState()) } }
    // Home shown again (back from the capture, say): the moments row is read anew (the view model reads it first).
    var shownBefore by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) { if (shownBefore) viewModel.refreshMoments() else shownBefore = true }
    // Kept in the view model's scope: a post is reported as the screen leaves, when its own scope ends.
    val keep = { state: FeedVisibility.LocalState ->
        seen[state.postId] = state
        viewModel.viewModelScope.launch { hiddenPostDao.insertOrUpdate(state.toEntity()) }
    }
    // Tags are lowercased on both sides, so a post tagged News matches a trending tag news.
    val trendingTags = trending.map { it.tag.lowercase() }.toSet()
    // FeedVisibility.shouldShow receives three things: whether any of the post's hashtags is
    // trending, the post's gift count, and its recorded state, which is null for a post never
    // tracked.
    val shows = { post: PostDto ->
        FeedVisibility.shouldShow(post.hashtags.any { it.lowercase() in trendingTags }, post.giftsCount, seen[post.id])
    }

    // Keyed on the error value, so each new error shows one short toast, and clearError runs right
    // after it.
    LaunchedEffect(error) {
        error?.let { toast(it); viewModel.clearError() }
    }

    // The badge appears only while downloadCardStatus is non-null with active true. Pull to
    // refresh calls refresh, refreshMoments and refreshWalletBalance on the view model, then
    // reloads the paged posts. The spinner follows the view model's isRefreshing, not the paging
    // load state.
    MirrorScaffold(
        selected = MirrorNavDestination.Home,
        onNavigate = onNavigate,
        currentAvatarUrl = currentUser?.googleProfilePictureUrl,
        topBar = {
            MirrorTopBar(title = stringResource(R.string.home_title), actions = { if (downloadCardStatus?.active == true) downloadBadge() })
        }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                viewModel.refresh()
                viewModel.refreshMoments()
                viewModel.refreshWalletBalance()
                posts.refresh()
            },
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            LazyColumn(Modifier.fillMaxSize()) {
                item {
                    // The user's own moment is the first one whose uid matches, or null. A tap
                    // passes on the moment's uid and its on-screen bounds and drops the middle
                    // argument.
                    MomentsRow(
                        moments = moments,
                        myMoment = moments.firstOrNull { it.uid == uid },
                        myAvatarUrl = currentUser?.avatarUrl,
                        myGoogleAvatarUrl = currentUser?.googleProfilePictureUrl,
                        onMomentClick = { moment, _, bounds -> onMomentClick(moment.uid, bounds) },
                        onAddMomentClick = onAddMomentClick
                    )
                }
                item {
                    Row(
                        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A type chip is selected only while no hashtag is chosen, so filtering by
                        // a tag leaves every type chip unselected.
                        feedTypes.forEach { (type, label) ->
                            FilterChip(
                                selected = selectedHashtag == null && feedType == type,
                                onClick = { viewModel.setFeedType(type) },
                                label = { Text(stringResource(label)) }
                            )
                        }
                        // These three chips are never shown selected; each only opens something:
                        // the media card dialog, the moments list or moment creation.
                        FilterChip(selected = false, onClick = { showMediaCard = true }, label = { Text(stringResource(R.string.home_tab_media_card)) })
                        FilterChip(selected = false, onClick = onMomentsClick, label = { Text(stringResource(R.string.home_tab_moments)) })
                        FilterChip(selected = false, onClick = onAddMomentClick, label = { Text(stringResource(R.string.home_add_moment)) })
                    }
                }
                // Shown only while a hashtag filter is set. The close button calls setFeedType
                // with the type already chosen; no separate clear call is made.
                selectedHashtag?.let { tag ->
                    item {
                        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("#$tag", color = MirrorPrimary)
                            IconButton(onClick = { viewModel.setFeedType(feedType) }) {
                                Icon(Icons.Default.Close, stringResource(R.string.home_clear_hashtag_text), tint = TextSecondary)
                            }
                        }
                    }
                }
                item {
                    // On each edit the word after the last space is checked: "see #ko" asks for
                    // suggestions for "ko", while "see ko" asks with "". Picking kotlin cuts "see
                    // #ko" back to "see" and appends "#kotlin ", giving "see #kotlin ". With no
                    // space in the draft, as in "#ko", the result is "#kotlin ".
                    Composer(
                        text = draft,
                        suggestions = suggestions,
                        isPhotoPostEnabled = isPhotoPostEnabled,
                        onTextChange = { text ->
                            draft = text
                            val word = text.substringAfterLast(' ')
                            viewModel.fetchHashtagSuggestions(if (word.startsWith("#")) word.drop(1) else "")
                        },
                        onSuggestionClick = { tag ->
                            draft = draft.substringBeforeLast(' ', "").let { if (it.isEmpty()) "" else "$it " } + "#$tag "
                            viewModel.fetchHashtagSuggestions("")
                        },
                        onPost = {
                            viewModel.createPost(draft.trim()) { posted ->
                                if (posted) {
                                    // The draft is cleared only when createPost reports success,
                                    // so a failed post keeps its text.
                                    draft = ""
                                    toast(context.getString(R.string.home_post_success))
                                }
                            }
                        },
                        onNavigate = onNavigate,
                        onMediaCard = { showMediaCard = true }
                    )
                }
                // The grid item exists only while there is at least one trending tag. When the
                // list empties, the item, and with it the RecyclerView, leaves the composition;
                // factory builds both anew later.
                if (trending.isNotEmpty()) {
                    item {
                        // TrendingHashtagAdapter is a RecyclerView adapter: a grid of the tags.
                        AndroidView(
                            factory = { viewContext ->
                                RecyclerView(viewContext).apply {
                                    // Three columns of tags. The adapter is made once, in factory,
                                    // with the list of that moment, and update pushes each new
                                    // trending list to it through updateData; the cast there
                                    // relies on factory having set this adapter.
                                    layoutManager = GridLayoutManager(viewContext, 3)
                                    adapter = TrendingHashtagAdapter(trending) { viewModel.filterByHashtag(it) }
                                }
                            },
                            update = { (it.adapter as TrendingHashtagAdapter).updateData(trending) },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                        )
                    }
                }
                // Items are keyed by post id, so Compose keeps each post's state when pages shift.
                // A null entry (a placeholder not yet loaded) renders nothing but keeps its slot,
                // and so does a post that shows rejects.
                items(posts.itemCount, key = posts.itemKey { it.id }) { index ->
                    val post = posts[index] ?: return@items
                    if (!shows(post)) return@items
                    val own = post.uid == uid
                    // TrackDwell hands over the post id and a duration in milliseconds, which is
                    // added to the stored dwell. For example, a state holding 1200 and a call with
                    // 800 goes to onScrolledAway as 2000, together with the reaction
                    // ReactionStateStore returns for that post given post.myReaction.
                    TrackDwell(post.id) { postId, ms ->
                        val state = seen[postId] ?: FeedVisibility.LocalState(postId)
                        val next = FeedVisibility.onScrolledAway(
                            state.copy(dwellMs = state.dwellMs + ms),
                            ReactionStateStore.getReaction(postId, post.myReaction)
                        )
                        // The post is reported as seen only on the step from no hideAt to a set
                        // hideAt, so later calls for a post already marked do not report it again.
                        if (state.hideAt == null && next.hideAt != null) viewModel.reportPostSeen(postId)
                        // keep writes the map first, which can make shows drop this post at the
                        // next recomposition, and then stores the state in the database.
                        keep(next)
                    }
                    // A gift's given callback runs only when giftPost reports success. A like
                    // ignores its second argument and only marks the post as reacted in its
                    // visibility state. The menu shows only on the user's own posts. A download
                    // that needs a card opens the download card dialog.
                    PostItem(
                        post = post,
                        isOwnPost = own,
                        onGiftClick = { type, given -> viewModel.giftPost(post.id, type) { if (it) given() } },
                        onLikeClick = { postId, _ -> keep(FeedVisibility.onReacted(seen[postId] ?: FeedVisibility.LocalState(postId))) },
                        onDeleteClick = { viewModel.deletePost(post.id) },
                        onEditClick = { editing = post },
                        onOpenProfileClick = onUserClick,
                        onHashtagClick = { viewModel.filterByHashtag(it) },
                        onDownloadClick = {
                            viewModel.downloadPostMedia(
                                post,
                                onNeedCard = { showDownloadCard = true },
                                onSuccess = { toast(context.getString(R.string.download_saved)) },
                                onError = toast
                            )
                        },
                        walletBalance = walletBalance,
                        showMenu = own,
                    )
                }
                item {
                    val visible = posts.itemSnapshotList.items.count(shows)
                    // feedNotice receives three things: the count of loaded posts that shows
                    // keeps, whether more pages may still append, and whether the last refresh
                    // failed. Only the AllSeen and Unavailable notices carry text here; any other
                    // notice shows nothing.
                    val notice = feedNotice(visible, !posts.loadState.append.endOfPaginationReached, posts.loadState.refresh is LoadState.Error)
                    val text = (notice as? FeedNotice.AllSeen)?.text ?: (notice as? FeedNotice.Unavailable)?.text
                    text?.let { Text(it, color = TextSecondary, modifier = Modifier.padding(24.dp)) }
                }
            }
        }
    }

    // The edit dialog stays open while editing is set; confirming sends editPost and closes the
    // dialog without waiting for a result.
    editing?.let { post ->
        PostEditDialog(
            initialText = post.text.orEmpty(),
            hasMedia = post.mediaType != null,
            onDismiss = { editing = null },
            onConfirm = { text ->
                viewModel.editPost(post.id, text)
                editing = null
            }
        )
    }
    if (showDownloadCard) {
        // Each dialog gets its view model from hiltViewModel() when it is first shown, and both
        // offer a way to the wallet screen.
        DownloadCardDialog(hiltViewModel(), onDismiss = { showDownloadCard = false }, onGoToWallet = { onNavigate(MirrorNavDestination.Wallet) })
    }
    if (showMediaCard) {
        MediaCardDialog(hiltViewModel(), onDismiss = { showMediaCard = false }, onGoToWallet = { onNavigate(MirrorNavDestination.Wallet) })
    }
}

/**
 * The text post field with the hashtag suggestions for its last word, its send button, and the media entries: the
 * composers while a photo or video post is open to you, else the media card ([onMediaCard]).
 */
@Composable
private fun Composer(
    text: String,
    suggestions: List<String>,
    isPhotoPostEnabled: Boolean,
    onTextChange: (String) -> Unit,
    onSuggestionClick: (String) -> Unit,
    onPost: () -> Unit,
    onNavigate: (MirrorNavDestination) -> Unit,
    onMediaCard: () -> Unit,
) {
    // Photo and video both depend on the one isPhotoPostEnabled flag; with it false, either button
    // opens the media card instead of a composer.
    val open = { composer: MirrorNavDestination -> if (isPhotoPostEnabled) onNavigate(composer) else onMediaCard() }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            placeholder = { Text(stringResource(R.string.home_post_placeholder), color = Color.Gray) },
            modifier = Modifier.fillMaxWidth()
        )
        // The row appears only while the last word starts with "#": "hi #ca" shows it, but "hi
        // #cat " after a pick does not, since its last word is empty.
        if (text.substringAfterLast(' ').startsWith("#")) {
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                suggestions.forEach { tag ->
                    Text("#$tag", color = MirrorPrimary, modifier = Modifier.clickable { onSuggestionClick(tag) }.padding(8.dp))
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { open(MirrorNavDestination.PhotoComposer) }) {
                Icon(Icons.Default.PhotoCamera, null)
                Text(stringResource(R.string.home_post_photo), modifier = Modifier.padding(start = 4.dp))
            }
            TextButton(onClick = { open(MirrorNavDestination.VideoComposer) }) {
                Icon(Icons.Default.Videocam, null)
                Text(stringResource(R.string.home_post_video), modifier = Modifier.padding(start = 4.dp))
            }
            Spacer(Modifier.weight(1f))
            Button(onClick = onPost, enabled = text.isNotBlank()) { Text(stringResource(R.string.home_post_send)) }
        }
    }
}
