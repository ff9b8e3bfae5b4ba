/*
 * Shows the signed-in user's profile, which is built from four flows that the view model exposes
 * and collected here as Compose state. Until the profile arrives, a spinner fills the screen.
 * After that, a lazy list shows the header, stats, gift history, a posts header, and either the
 * posts or an empty placeholder. Pull-to-refresh calls the view model's refresh, and a custom dots
 * indicator grows with the pull while the content slides down to make room for it. A post item can
 * hand a post up through a callback into local state, which opens an edit dialog; confirming that
 * dialog sends the edit to the view model.
 */
package com.solrodor.app.ui.profile

import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.network.RetrofitClient
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MedalRack
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.components.ProfileCoverBackground
import com.solrodor.app.ui.home.PostEditDialog
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorSecondary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.countryFlag
import com.solrodor.app.utils.GenderUtils
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.ProfileViewModel

/**
 * The unread and message-request counts come from the caller, not from the view model, and each
 * badge appears only when its count is above zero.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    unreadCount: Int = 0,
    messageRequestCount: Int = 0,
    onNavigate: (MirrorNavDestination) -> Unit,
    onEditProfile: () -> Unit,
    onSettings: () -> Unit,
    onNotifications: () -> Unit,
    onGiftsClick: () -> Unit,
    onFriendsClick: () -> Unit,
    onRequestsClick: () -> Unit,
    onUserClick: (String) -> Unit,
    onMomentClick: (String, Rect) -> Unit
) {
    // Each collected value recomposes the screen when its flow emits, and a null profileResult
    // means no profile has loaded yet.
    val profileResult by viewModel.profile.collectAsState()
    val hasActiveMoment by viewModel.hasActiveMoment.collectAsState()
    val giftSummary by viewModel.giftSummary.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // A non-null value here opens the edit dialog at the bottom of this function. The post item's
    // callback sets it, and both dismiss and confirm reset it to null; remember keeps it across
    // recompositions only, not across a recreated activity.
    var postToEdit by remember { mutableStateOf<PostDto?>(null) }

    MirrorScaffold(
        selected = MirrorNavDestination.Profile,
        onNavigate = onNavigate,
        currentAvatarUrl = profileResult?.googleProfilePictureUrl,
        topBar = {
            MirrorTopBar(
                title = { Text(stringResource(R.string.profile_title)) },
                actions = {
                    IconButton(onClick = onNotifications) {
                        BadgedBox(
                            badge = {
                                if (unreadCount > 0) {
                                    Badge(containerColor = MirrorPrimary, contentColor = Color.White) {
                                        Text(unreadCount.toString())
                                    }
                                }
                            }
                        ) {
                            ProfileNotificationIcon(tint = TextSecondary)
                        }
                    }
                    Box(
                        modifier = Modifier.size(48.dp).wrapContentSize(Alignment.Center),
                        contentAlignment = Alignment.Center
                    ) {
                        // The enclosing 48dp box centres the badge so it takes the same space as
                        // the notification button beside it.
                        PremiumInfoBadge(
                            title = stringResource(id = R.string.profile_badge_info_title),
                            subtitle = stringResource(id = R.string.profile_badge_info_description)
                        )
                    }
                }
            )
        }
    ) { padding ->
        val pullRefreshState = rememberPullToRefreshState()

        // The scaffold's padding is applied here so the refresh box and list start below the bars.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = { viewModel.refresh() },
                state = pullRefreshState,
                indicator = {
                    Box(Modifier.align(Alignment.TopCenter).height(40.dp), contentAlignment = Alignment.Center) {
                        // The indicator is composed only while refreshing or while the user has
                        // pulled some distance, so a distanceFraction of 0 at rest draws nothing.
                        if (isRefreshing || pullRefreshState.distanceFraction > 0) {
                            LoadingDotsLine(
                                modifier = Modifier.graphicsLayer {
                                    // While the user is only pulling, alpha follows the pull
                                    // fraction clamped to 0..1 and scale is clamped to 0.5..1. For
                                    // example, a fraction of 0.3 gives alpha 0.3 and scale 0.5,
                                    // and a fraction of 1.4 gives alpha 1 and scale 1. During a
                                    // refresh the layer keeps its default alpha and scale of 1.
                                    if (!isRefreshing) {
                                        alpha = pullRefreshState.distanceFraction.coerceIn(0f, 1f)
                                        scaleX = pullRefreshState.distanceFraction.coerceIn(0.5f, 1f)
                                        // Copying scaleX keeps the dots scaling evenly on both
                                        // axes.
                                        scaleY = scaleX
                                    }
                                },
                                color = MirrorPrimary
                            )
                        }
                    }
                }
            ) {
                // Shift the content down by the indicator height while pulling or refreshing
                Box(Modifier.fillMaxSize().graphicsLayer {
                    // During a refresh the content is shifted a full 40dp, matching the indicator
                    // box height. Otherwise the shift is the fraction times 40dp, capped at 40dp,
                    // so 0.5 gives 20dp and 1.5 gives 40dp. The state is read inside the layer
                    // block, so pull changes update the layer without recomposing the list.
                    val translation = if (isRefreshing) 40.dp.toPx() else (pullRefreshState.distanceFraction * 40.dp.toPx()).coerceAtMost(40.dp.toPx())
                    translationY = translation
                }) {
                    // The spinner shows only until the first profile value arrives; after that,
                    // refreshes keep the list on screen.
                    if (profileResult == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = MirrorPrimary)
                        }
                    } else {
                        // The null check above guarantees a value here, but a delegated property
                        // cannot be smart-cast, so it is asserted explicitly.
                        val response = profileResult!!
                        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                            item {
                                // The header reports only the avatar's bounds, and the uid of the
                                // loaded profile is added here before calling the screen's moment
                                // callback.
                                ProfileHeader(
                                    profile = response,
                                    hasActiveMoment = hasActiveMoment,
                                    messageRequestCount = messageRequestCount,
                                    onEditProfile = onEditProfile,
                                    onSettings = onSettings,
                                    onRequestsClick = onRequestsClick,
                                    onMomentClick = { rect -> onMomentClick(response.uid, rect) }
                                )
                            }
                            item { StatsRow(profile = response, onGiftsClick = onGiftsClick, onFriendsClick = onFriendsClick, onRequestsClick = onRequestsClick) }
                            // A gift summary that has not loaded yet becomes two empty lists, so
                            // the row is still composed instead of being skipped.
                            item { GiftHistoryRow(received = giftSummary?.received ?: emptyList(), sent = giftSummary?.sent ?: emptyList(), baseUrl = RetrofitClient.getBaseUrl()) }
                            item { ProfilePostsHeader() }

                            // A null posts list is treated as empty, so the list shows the
                            // placeholder instead of nothing.
                            val posts = response.posts ?: emptyList()
                            if (posts.isEmpty()) {
                                item { ProfileEmptyPosts() }
                            } else {
                                // Each post item gets the whole response and the view model, and
                                // it reports edit requests through the callback that fills
                                // postToEdit.
                                items(posts) { post ->
                                    ProfilePostItem(
                                        post = post,
                                        profile = response,
                                        model = viewModel,
                                        onPostEdit = { dto -> postToEdit = dto }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // hasMedia is true if any of the three media URLs is non-blank, or if mediaType is exactly
    // "video" or "photo". For example, a blank photoUrl with mediaType "photo" still counts as
    // media.
    postToEdit?.let { dto ->
        val hasMedia = !dto.photoUrl.isNullOrBlank() || !dto.videoUrl.isNullOrBlank() || !dto.mediaUrl.isNullOrBlank() || dto.mediaType == "video" || dto.mediaType == "photo"
        // Null text opens the dialog empty. Confirm sends the post id and new text to the view
        // model and then closes the dialog, while dismiss only closes it.
        PostEditDialog(
            initialText = dto.text ?: "",
            hasMedia = hasMedia,
            onDismiss = { postToEdit = null },
            onConfirm = { newText -> viewModel.editPost(dto.id, newText); postToEdit = null }
        )
    }
}

/**
 * Keeps the header's own popup state for the chosen medal, the avatar dialog, and the last
 * reported avatar bounds, and routes avatar taps either to the moment viewer or to the full-screen
 * photo viewer.
 */
@Composable
fun ProfileHeader(
    profile: ProfileResponse,
    hasActiveMoment: Boolean = false,
    messageRequestCount: Int = 0,
    onEditProfile: () -> Unit,
    onSettings: () -> Unit,
    onRequestsClick: () -> Unit,
    onMomentClick: (Rect) -> Unit
) {
    val context = LocalContext.current
    // The avatar path is resolved to a full URL and then to its HD form, and both launches of the
    // photo viewer below are skipped when the result is null or empty.
    val hdUrl = ImageUtils.getHdUrl(ImageUtils.getFullUrl(profile.avatarUrl))
    var showPremiumPhotoPopup by remember { mutableStateOf(false) }
    // This starts as Rect.Zero and is updated only when the avatar reports a moment click, so a
    // plain tap before that passes Rect.Zero to onMomentClick.
    var avatarRect by remember { mutableStateOf(Rect.Zero) }
    var selectedMedal by remember { mutableStateOf<MedalDto?>(null) }

    // A popup shows whenever a medal is selected, and dismissing it clears the selection so the
    // popup goes away.
    selectedMedal?.let { medal ->
        MedalDetailPopup(
            medal = medal,
            onDismiss = { selectedMedal = null }
        )
    }

    if (showPremiumPhotoPopup) {
        AlertDialog(
            onDismissRequest = { showPremiumPhotoPopup = false },
            confirmButton = { TextButton(onClick = { showPremiumPhotoPopup = false; onMomentClick(avatarRect) }) { Text(stringResource(R.string.profile_view_moment), fontWeight = FontWeight.Bold) } },
            dismissButton = {
                TextButton(onClick = {
                    showPremiumPhotoPopup = false
                    if (!hdUrl.isNullOrEmpty()) context.startActivity(Intent(context, PhotoViewerActivity::class.java).putExtra("image_url", hdUrl))
                }) { Text(stringResource(R.string.profile_view_photo)) }
            },
            title = { Text(stringResource(R.string.profile_avatar_dialog_title)) },
            text = { Text(stringResource(R.string.profile_avatar_dialog_text)) },
            containerColor = Gunmetal,
        )
    }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A fixed 170dp box layers the cover, the medal rack at the start edge, and the centred
        // avatar, with later children drawn on top.
        Box(modifier = Modifier.fillMaxWidth().height(170.dp), contentAlignment = Alignment.TopStart) {
            // The cover receives both the Google picture URL and the user's avatar URL, and
            // ProfileCoverBackground decides how to use them.
            ProfileCoverBackground(premiumImageUrl = profile.googleProfilePictureUrl, userBackgroundUrl = profile.avatarUrl, modifier = Modifier.fillMaxSize())
            MedalRack(
                medals = profile.medals,
                onMedalClick = { medal -> selectedMedal = medal },
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
            )
            MirrorAvatar(
                imageUrl = profile.avatarUrl,
                modifier = Modifier.align(Alignment.Center),
                premiumImageUrl = profile.googleProfilePictureUrl,
                hasActiveMoment = hasActiveMoment,
                size = 100.dp,
                onMomentClick = { rect -> avatarRect = rect; onMomentClick(rect) },
                onClick = { if (hasActiveMoment) onMomentClick(avatarRect) else if (!hdUrl.isNullOrEmpty()) context.startActivity(Intent(context, PhotoViewerActivity::class.java).putExtra("image_url", hdUrl)) }
            )
        }
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A missing username becomes "", and the flag is added after a space only when
            // countryFlag returns non-null. For example, a null username and no flag give an empty
            // title, and a name with a flag gives the name, a space, then the flag.
            val nameWithFlag = (profile.username ?: "") + (countryFlag(profile.country)?.let { " $it" } ?: "")
            Text(text = nameWithFlag, color = MaterialTheme.colorScheme.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            // The bio is hidden only when it is null or empty, so a bio of spaces still renders.
            if ((profile.bio ?: "").isNotEmpty()) {
                Text(text = profile.bio ?: "", color = TextSecondary, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
            }
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                val localizedGender = GenderUtils.getLocalizedGender(profile.gender)
                // The localized gender is included only when the raw gender is non-empty and
                // localization returns non-null, and the birthday only when it is non-empty. For
                // example, both present gives "gender • birthday", one present gives just that
                // one, and neither present skips the text while the padded row stays.
                val parts = listOfNotNull(if (profile.gender.isNullOrEmpty()) null else localizedGender, if ((profile.birthday ?: "").isNotEmpty()) profile.birthday else null)
                if (parts.joinToString(" • ").isNotEmpty()) {
                    Text(text = parts.joinToString(" • "), color = TextTertiary, fontSize = 12.sp)
                }
            }
            // Weight 1 lets the edit button take the width left over after the two fixed 48dp
            // round buttons and the 12dp gaps.
            Row(modifier = Modifier.padding(top = 16.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                val editLabel = stringResource(R.string.profile_edit)
                OutlinedButton(onClick = onEditProfile, modifier = Modifier.weight(1f).height(48.dp), shape = RoundedCornerShape(50), border = BorderStroke(1.dp, MirrorSecondary), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)) {
                    Text(editLabel)
                }
                // The badge shows the full message-request count and only when it is above zero.
                OutlinedButton(onClick = onRequestsClick, modifier = Modifier.size(48.dp), shape = RoundedCornerShape(50), contentPadding = PaddingValues(0.dp), border = BorderStroke(1.dp, MirrorSecondary), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)) {
                    BadgedBox(badge = {
                        if (messageRequestCount > 0) {
                            Badge(containerColor = MirrorPrimary, contentColor = Color.White) { Text(messageRequestCount.toString()) }
                        }
                    }) {
                        Icon(imageVector = Icons.Outlined.Email, contentDescription = null, tint = TextSecondary)
                    }
                }
                OutlinedButton(onClick = onSettings, modifier = Modifier.size(48.dp), shape = RoundedCornerShape(50), contentPadding = PaddingValues(0.dp), border = BorderStroke(1.dp, MirrorSecondary), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)) { ProfileSettingsIcon(tint = TextSecondary) }
            }
        }
    }
}

/**
 * Lays out three equal-width stats, and null gift or friend counts show as 0.
 */
@Composable
fun StatsRow(profile: ProfileResponse, onGiftsClick: () -> Unit, onFriendsClick: () -> Unit, onRequestsClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        StatItem(label = stringResource(R.string.profile_stat_gifts), count = profile.giftsCount ?: 0, onClick = onGiftsClick, modifier = Modifier.weight(1f))
        StatItem(label = stringResource(R.string.profile_stat_friends), count = profile.friendsCount ?: 0, onClick = onFriendsClick, modifier = Modifier.weight(1f))
        // The post count is the size of the loaded posts list, not a separate server value, and
        // tapping it does nothing.
        StatItem(label = stringResource(R.string.profile_stat_posts), count = profile.posts?.size ?: 0, onClick = { }, modifier = Modifier.weight(1f))
    }
}

/**
 * Shows one count above its label and shrinks while pressed, with a spring that bounces on
 * release.
 */
@Composable
fun StatItem(label: String, count: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    var isPressed by remember { mutableStateOf(false) }
    // A damping ratio of 0.5 lets the scale overshoot 1 slightly before it settles, and the high
    // stiffness keeps the press response quick.
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.92f else 1f, animationSpec = spring(dampingRatio = 0.5f, stiffness = 1200f), label = "statScale")

    // Scaling is applied before clip and input, so the pressed item shrinks as a whole. Padding
    // comes after pointerInput, so the padded area also takes touches. onPress holds isPressed
    // true until the finger lifts or the gesture is cancelled, and onTap fires only for a
    // completed tap.
    Column(
        modifier = modifier.graphicsLayer(scaleX = scale, scaleY = scale).clip(RoundedCornerShape(8.dp))
            .pointerInput(Unit) { detectTapGestures(onPress = { isPressed = true; tryAwaitRelease(); isPressed = false }, onTap = { onClick() }) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The count is shown as a plain integer with no abbreviation, so 12000 shows as "12000".
        Text(text = count.toString(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(text = label, color = TextSecondary, fontSize = 12.sp)
    }
}
