/*
 * Shows another user's profile and the actions open to the viewer, all driven by
 * PublicProfileViewModel. Data is read from a mix of StateFlows and LiveData. Loading starts for
 * targetUid, and the profile is re-read after any action the view model reports as done. Content
 * sits in a pull-to-refresh LazyColumn: header, stats, gift history, an action row hidden on one's
 * own profile, then the posts. Popups and dialogs are drawn outside the scaffold and opened by
 * local flags, and opening a chat is a one-shot event that the screen consumes and then resets.
 */
package com.solrodor.app.ui.profile

import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.MedalDto
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.network.RetrofitClient
import com.solrodor.app.ui.components.MedalRack
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.components.ProfileCoverBackground
import com.solrodor.app.ui.profile.ComposableSingletons.PublicProfileScreenSingletons
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.GenderUtils
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.utils.TimeUtils
import com.solrodor.app.utils.countryFlag
import com.solrodor.app.viewmodel.GiftListViewModel
import com.solrodor.app.viewmodel.PublicProfileViewModel
import com.solrodor.app.viewmodel.wallet.WalletViewModel
import java.text.DateFormat
import java.util.Date

/**
 * Another user's profile ([targetUid]): who they are, what they share, and what you can do with them
 * (message request, friendship, gifts, reactions). A chat that opens goes to [onOpenChat].
 */
@Composable
fun PublicProfileScreen(
    viewModel: PublicProfileViewModel,
    giftViewModel: GiftListViewModel,
    walletViewModel: WalletViewModel,
    targetUid: String,
    onBack: () -> Unit,
    onOpenChat: (chatId: String, otherUid: String) -> Unit,
    onMomentClick: (String, Rect) -> Unit,
) {
    // profileState, relationshipState and isRefreshingState are flows, and the rest are LiveData.
    // A LiveData observed without an initial value reads as null until its first value.
    val profile by viewModel.profileState.collectAsState()
    val relationship by viewModel.relationshipState.collectAsState()
    val isRefreshing by viewModel.isRefreshingState.collectAsState()
    val giftSummary by viewModel.giftSummary.observeAsState()
    val friendsSince by viewModel.friendsSince.observeAsState()
    // Until canUnfriend emits it reads false, so the unfriend icon opens the restricted dialog
    // rather than the confirm one.
    val canUnfriend by viewModel.canUnfriend.observeAsState(false)
    val isSelf by viewModel.isSelf.observeAsState(false)
    val error by viewModel.error.observeAsState()
    val loading by viewModel.loading.observeAsState(false)
    val isOffline by viewModel.isOffline.observeAsState(false)
    val actionSuccess by viewModel.actionSuccess.observeAsState()
    val chatNavigation by viewModel.chatNavigationEvent.observeAsState()
    // isCurrentUser and walletBalance stay as State objects rather than delegated values, so post
    // items and the request popup read the current value.
    val isCurrentUser = viewModel.isSelf.observeAsState(false)
    val walletBalance = giftViewModel.balanceUSDTFlow.collectAsState()
    // These flags are held with remember, so every popup starts closed whenever the screen enters
    // the composition.
    var showGiftPopup by remember { mutableStateOf(false) }
    var showRequestPopup by remember { mutableStateOf(false) }
    var showUnfriendDialog by remember { mutableStateOf(false) }

    // Keyed on targetUid, so opening a different user reloads while a plain recomposition does
    // not.
    LaunchedEffect(targetUid) {
        viewModel.onScreenStarted(targetUid)
        // The reactions and the gift popup weigh prices against the balance.
        walletViewModel.loadWallet()
    }
    // A done action changes counts and relationship: the profile is read again.
    LaunchedEffect(actionSuccess) { if (actionSuccess != null) viewModel.refresh() }
    // The event carries the chat id and the other uid as a pair. Keying on the chat id opens each
    // event once, and the reset afterwards stops the same chat from reopening on a later
    // composition.
    chatNavigation?.let { (chatId, otherUid) ->
        LaunchedEffect(chatId) {
            onOpenChat(chatId, otherUid)
            viewModel.resetChatNavigation()
        }
    }

    MirrorScaffold(topBar = { MirrorTopBar(title = { Text(stringResource(R.string.public_profile_title)) }, onBack = onBack) }) { padding ->
        PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = { viewModel.refresh() }, modifier = Modifier.fillMaxSize().padding(padding)) {
            // Until a profile arrives, the box shows the error if there is one, otherwise a
            // spinner. Returning early skips the list but keeps pull-to-refresh around this state.
            val data = profile
            if (data == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (error != null) Text(error ?: "", color = Color.Red) else CircularProgressIndicator(color = MirrorPrimary)
                }
                return@PullToRefreshBox
            }
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                // The offline banner is the first item, shown above the profile while isOffline is
                // true.
                if (isOffline) item { Text(stringResource(R.string.no_internet_connection), color = Color.Red, modifier = Modifier.padding(16.dp)) }
                item { PublicProfileHeader(data, friendsSince, onMomentClick) }
                item {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A missing friends count shows as 0. The posts figure is the size of the
                        // posts list delivered with the profile, 0 when that list is null.
                        PublicStatItem(stringResource(R.string.profile_stat_gifts), data.giftsCount, Modifier.weight(1f))
                        PublicStatItem(stringResource(R.string.profile_stat_friends), data.friendsCount ?: 0, Modifier.weight(1f))
                        PublicStatItem(stringResource(R.string.profile_stat_posts), data.posts?.size ?: 0, Modifier.weight(1f))
                    }
                }
                // A null gift summary gives two empty lines. Relative image paths resolve against
                // the API base URL.
                item { GiftHistoryRow(received = giftSummary?.received ?: emptyList(), sent = giftSummary?.sent ?: emptyList(), baseUrl = RetrofitClient.getBaseUrl()) }
                // The whole action row and its status lines exist only when the profile is not the
                // viewer's own.
                if (!isSelf) item { Column {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Shared by the main action buttons, so the buttons of one branch split
                        // the free width evenly beside the fixed 48 dp gift button.
                        val wide = Modifier.weight(1f).height(48.dp)
                        val colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary)
                        // Each relationship state gets its own actions. Friends get Message and an
                        // unfriend icon; an outgoing request can be cancelled; an incoming one can
                        // be accepted or rejected. No relation opens the paid request popup, and
                        // an unknown state draws a disabled blank button so the row keeps its
                        // layout.
                        when (relationship) {
                            Relationship.FRIEND -> {
                                Button(onClick = { viewModel.openChat() }, wide, enabled = !loading, colors = colors) { Text(stringResource(R.string.public_profile_message)) }
                                OutlinedButton(onClick = { showUnfriendDialog = true }, Modifier.size(48.dp), contentPadding = PaddingValues(0.dp)) {
                                    Icon(Icons.Default.PersonRemove, stringResource(R.string.public_profile_unfriend_title), tint = TextSecondary)
                                }
                            }
                            Relationship.PENDING_OUT -> OutlinedButton(onClick = { viewModel.cancelRequest() }, wide, enabled = !loading) {
                                Text(stringResource(R.string.public_profile_cancel_request), color = Color.White)
                            }
                            Relationship.PENDING_IN -> {
                                // Accept and reject pass the target uid, while cancel and open
                                // chat take no argument.
                                Button(onClick = { viewModel.confirmRequest(targetUid) }, wide, enabled = !loading, colors = colors) { Text(stringResource(R.string.public_profile_accept_request)) }
                                OutlinedButton(onClick = { viewModel.rejectRequest(targetUid) }, wide, enabled = !loading) { Text(stringResource(R.string.public_profile_reject), color = Color.White) }
                            }
                            Relationship.NONE -> Button(onClick = { showRequestPopup = true }, wide, enabled = !loading, colors = colors) {
                                Text(stringResource(R.string.public_profile_unlock_chat))
                            }
                            Relationship.UNKNOWN -> Button(onClick = {}, wide, enabled = false, content = PublicProfileScreenSingletons.blankButtonContent)
                        }
                        // The gift button is shown in every relationship state.
                        Button(onClick = { showGiftPopup = true }, Modifier.size(48.dp), contentPadding = PaddingValues(0.dp), content = PublicProfileScreenSingletons.sendGiftButtonContent)
                    }
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        // The waiting hint appears only for an outgoing request, while the error
                        // line shows under any state.
                        if (relationship == Relationship.PENDING_OUT) Text(stringResource(R.string.public_profile_waiting_confirm), color = TextTertiary, fontSize = 12.sp)
                        error?.let { Text(it, color = Color.Red, fontSize = 13.sp) }
                    }
                } }
                item(content = PublicProfileScreenSingletons.postsHeaderItem)
                // A null posts list is treated as empty.
                val posts = data.posts ?: emptyList()
                if (posts.isEmpty()) {
                    item(content = PublicProfileScreenSingletons.nothingSharedItem)
                } else {
                    // Items are addressed by index. Each item's key is PublicItemKeyAt's value for
                    // that index, built from the post-id selector and this list, so the key
                    // follows the post rather than its position.
                    val keyAt = PublicItemKeyAt({ (it as PostDto).id }, posts)
                    items(posts.size, key = { keyAt(it)!! }, contentType = PublicItemContentTypeAt(PublicNullContentType, posts)) { index ->
                        PublicPostItemContent(index, posts, data, viewModel, walletViewModel, isCurrentUser, walletBalance)
                    }
                }
            }
        }
    }

    // The gift popup gets the target uid and closes through onDismiss.
    if (showGiftPopup) SendGiftPopup(giftViewModel, targetUid, onDismiss = { showGiftPopup = false })
    if (showRequestPopup) {
        // Unlock closes the popup first, then sends the paid request with the value the popup
        // returns. The popup is given the balance as it stands at this composition.
        MessageRequestPopup(walletBalance.value, onUnlock = { showRequestPopup = false; viewModel.sendPaidRequest(targetUid, it) }, onDismiss = { showRequestPopup = false })
    }

    if (showUnfriendDialog) {
        // One dismiss lambda serves an outside tap, Cancel and Got it.
        val dismiss = { showUnfriendDialog = false }
        // The server lets a friendship end only after its first days.
        if (canUnfriend) {
            AlertDialog(
                onDismissRequest = dismiss,
                title = PublicProfileScreenSingletons.unfriendDialogTitle,
                text = PublicProfileScreenSingletons.unfriendDialogText,
                confirmButton = { TextButton(onClick = { dismiss(); viewModel.unfriend(targetUid) }, content = PublicProfileScreenSingletons.goodbyeButtonContent) },
                dismissButton = { TextButton(onClick = dismiss, content = PublicProfileScreenSingletons.cancelButtonContent) },
                containerColor = Gunmetal,
            )
        } else {
            AlertDialog(
                onDismissRequest = dismiss,
                title = PublicProfileScreenSingletons.unfriendRestrictedTitle,
                text = { Text(stringResource(R.string.public_profile_unfriend_restricted_text)) },
                confirmButton = { TextButton(onClick = dismiss, content = PublicProfileScreenSingletons.gotItButtonContent) },
                containerColor = Gunmetal,
            )
        }
    }
}

/** Cover, medals and avatar, then name, presence, bio, age and gender, and how you stand with them. */
@Composable
private fun PublicProfileHeader(data: PublicProfileResponse, friendsSinceDays: Int?, onMomentClick: (String, Rect) -> Unit) {
    val context = LocalContext.current
    // The avatar path is made absolute, then turned into its HD form for the full-screen viewer.
    val hdUrl = ImageUtils.getHdUrl(ImageUtils.getFullUrl(data.avatarUrl))
    // Does nothing when the HD url is null or empty, so the viewer never opens without an image.
    val openPicture = { if (!hdUrl.isNullOrEmpty()) context.startActivity(Intent(context, PhotoViewerActivity::class.java).putExtra("image_url", hdUrl)) }
    var selectedMedal by remember { mutableStateOf<MedalDto?>(null) }
    // The last avatar bounds are kept so that the options dialog can later pass them to
    // onMomentClick.
    var avatarRect by remember { mutableStateOf(Rect.Zero) }
    var showOptions by remember { mutableStateOf(false) }

    // A tapped medal opens its detail popup, and dismissing clears the selection.
    selectedMedal?.let { MedalDetailPopup(medal = it, onDismiss = { selectedMedal = null }) }
    // Opened only by a plain avatar tap while a moment is active, offering the moment or the
    // picture.
    if (showOptions) {
        AlertDialog(
            onDismissRequest = { showOptions = false },
            title = PublicProfileScreenSingletons.optionsTitle,
            confirmButton = { TextButton(onClick = { showOptions = false; onMomentClick(data.uid, avatarRect) }) { Text(stringResource(R.string.profile_view_moment), fontWeight = FontWeight.Bold) } },
            dismissButton = { TextButton(onClick = { showOptions = false; openPicture() }, content = PublicProfileScreenSingletons.viewPictureButtonContent) },
            containerColor = Gunmetal,
        )
    }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A 170 dp band stacks the cover image, the medal rack at the start edge and a 100 dp
        // avatar in the center.
        Box(Modifier.fillMaxWidth().height(170.dp)) {
            ProfileCoverBackground(premiumImageUrl = data.googleProfilePictureUrl, userBackgroundUrl = data.avatarUrl, modifier = Modifier.fillMaxSize())
            MedalRack(medals = data.medals, onMedalClick = { selectedMedal = it }, modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp))
            // Both callbacks record the avatar bounds first. A moment tap goes straight to the
            // moment. A plain tap opens the options dialog when a moment is active, and the
            // picture otherwise.
            MirrorAvatar(
                imageUrl = data.avatarUrl,
                modifier = Modifier.align(Alignment.Center),
                premiumImageUrl = data.googleProfilePictureUrl,
                hasActiveMoment = data.hasActiveMoment,
                size = 100.dp,
                onMomentClick = { rect -> avatarRect = rect; onMomentClick(data.uid, rect) },
                onClick = { rect -> avatarRect = rect; if (data.hasActiveMoment) showOptions = true else openPicture() }
            )
        }
        // When countryFlag returns a flag, it follows the name after a space. With no username,
        // only the space and the flag remain.
        val nameWithFlag = (data.username ?: "") + (countryFlag(data.country)?.let { " $it" } ?: "")
        Text(nameWithFlag, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
        val presence = data.presence
        // lastActive is preferred over lastActionAt as the last-seen time.
        val lastSeen = presence?.lastActive ?: presence?.lastActionAt
        // Online shows the active-now text in the primary color. Otherwise a relative time is
        // built from the last-seen value, and with neither value nothing is drawn.
        val presenceText = if (presence?.isOnline == true) stringResource(R.string.chat_active_now) else lastSeen?.let {
            TimeUtils.getRelativeTime(it, stringResource(R.string.home_time_just_now), stringResource(R.string.home_time_minutes_ago),
                stringResource(R.string.home_time_hours_ago), stringResource(R.string.home_time_days_ago))
        }
        presenceText?.let { Text(it, color = if (presence?.isOnline == true) MirrorPrimary else TextTertiary, fontSize = 12.sp) }
        if (!data.bio.isNullOrEmpty()) Text(data.bio, color = TextSecondary, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp, start = 16.dp, end = 16.dp))
        // Age and gender are joined with a bullet, and a missing one is left out. Both give "age •
        // gender", one gives that part alone, and none hides the line.
        val parts = listOfNotNull(
            data.age?.let { stringResource(R.string.search_user_age, it) },
            if (data.gender.isNullOrEmpty()) null else GenderUtils.getLocalizedGender(data.gender),
        )
        if (parts.isNotEmpty()) Text(parts.joinToString(" • "), color = TextTertiary, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
        val ties = listOfNotNull(
            friendsSinceDays?.let {
                // Turns a day count into a date by subtracting whole days from now: 3 days
                // subtracts 259_200_000 ms. The Long factor keeps large counts from overflowing
                // Int. The date is formatted with the default locale's medium style.
                val since = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(System.currentTimeMillis() - it * 86_400_000L))
                stringResource(R.string.public_profile_friends_since, since)
            },
            data.mutualFriendsCount?.takeIf { it > 0 }?.let { stringResource(R.string.public_profile_mutual_friends, it) },
        )
        if (ties.isNotEmpty()) {
            // statItemPressGesture receives this flag, and while it is true the line draws at 60%
            // alpha.
            val isPressed = remember { mutableStateOf(false) }
            Text(
                ties.joinToString(" • "), color = MirrorPrimary, fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp).graphicsLayer { alpha = if (isPressed.value) 0.6f else 1f }
                    .pointerInput(Unit) { detectTapGestures(onPress = { statItemPressGesture(isPressed, it) }) }
            )
        }
    }
}

@Composable
private fun PublicStatItem(label: String, count: Int, modifier: Modifier) {
    val isPressed: MutableState<Boolean> = remember { mutableStateOf(false) }
    // While pressed, the item animates down to 92% scale, and it animates back to full size when
    // the flag turns false.
    val scale by animateFloatAsState(targetValue = if (isPressed.value) 0.92f else 1f, label = "publicStatScale")
    // Pointer input comes before the padding, so taps on the padded area register too.
    Column(
        modifier.graphicsLayer(scaleX = scale, scaleY = scale)
            .pointerInput(Unit) { detectTapGestures(onPress = { awaitPublicStatPress(isPressed, it) }) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(count.toString(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = TextSecondary, fontSize = 12.sp)
    }
}
