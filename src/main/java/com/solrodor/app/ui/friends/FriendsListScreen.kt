/*
 * Shows the user's friends as a pull-to-refresh list and sends taps back to the caller and the
 * view model. FriendsListScreen collects the friend list and the refreshing flag from the view
 * model. It turns the one-shot chat navigation event into an onChatNavigate call. It then shows a
 * spinner, an empty message or a lazy list of FriendItem rows. While the user pulls, a custom
 * indicator fades and scales in, and the content slides down by up to 40dp. Each FriendItem shows
 * the avatar, name, an optional gender and age line, and a message button.
 */
package com.solrodor.app.ui.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.GenderUtils
import com.solrodor.app.utils.TimeUtils
import com.solrodor.app.viewmodel.FriendsListViewModel

@Composable
fun FriendsListScreen(
    viewModel: FriendsListViewModel,
    onBack: () -> Unit,
    onUserClick: (ProfileResponse) -> Unit,
    onMomentClick: (String, Rect) -> Unit,
    onChatNavigate: (String, String) -> Unit
) {
    // A null list means nothing has loaded yet, and an empty list means loading found no friends;
    // the when block below shows a different state for each.
    val friends by viewModel.friendsState.collectAsState()
    val isRefreshing by viewModel.isRefreshingState.collectAsState()

    val chatNavigation by viewModel.chatNavigationEvent.observeAsState()
    // The effect restarts only when the observed event value changes; a null value does nothing.
    LaunchedEffect(chatNavigation) {
        // The event is destructured into recipient id and name, in that order, to match
        // onChatNavigate's parameters; resetChatNavigation is called only after the callback has
        // run.
        chatNavigation?.let { (recipientId, recipientName) ->
            onChatNavigate(recipientId, recipientName)
            viewModel.resetChatNavigation()
        }
    }

    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = stringResource(R.string.friends_title),
                showBack = true,
                onBack = onBack
            )
        }
    ) { padding ->
        val pullToRefreshState = rememberPullToRefreshState()
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refresh() },
            state = pullToRefreshState,
            modifier = Modifier.fillMaxSize().padding(padding),
            indicator = {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .height(40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A distanceFraction of 0 means the list is at rest, so the dots are drawn
                    // only while a refresh runs or a pull has started.
                    if (isRefreshing || pullToRefreshState.distanceFraction > 0) {
                        LoadingDotsLine(
                            color = MirrorPrimary,
                            modifier = Modifier.graphicsLayer {
                                // Scale and fade in while pulling
                                if (!isRefreshing) {
                                    // The fraction is clamped to 0..1, and the scale never drops
                                    // below half. For example, 0.3 gives alpha 0.3 and scale 0.5;
                                    // 0.8 gives 0.8 for both; 1.4 gives 1. While refreshing, the
                                    // layer keeps its defaults of full alpha and scale.
                                    val fraction = pullToRefreshState.distanceFraction.coerceIn(0f, 1f)
                                    alpha = fraction
                                    scaleX = fraction.coerceAtLeast(0.5f)
                                    scaleY = fraction.coerceAtLeast(0.5f)
                                }
                            }
                        )
                    }
                }
            }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Move content down when pulling
                        translationY = if (isRefreshing) {
                            // While refreshing, the content stays pushed down by the full 40dp,
                            // the same as the indicator box height, so the dots are not drawn over
                            // the list.
                            40.dp.toPx()
                        } else {
                            // The offset follows the pull and is capped at 40dp: a fraction of 0.5
                            // moves the content 20dp, and 1.5 would give 60dp but is cut to 40dp.
                            val pullOffset = pullToRefreshState.distanceFraction * 40.dp.toPx()
                            pullOffset.coerceAtMost(40.dp.toPx())
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                 when {
                    friends == null -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = MirrorPrimary)
                        }
                    }
                    // This branch is reached only after the null case failed; the !! is needed
                    // because a delegated property cannot be smart-cast.
                    friends!!.isEmpty() -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(stringResource(R.string.friends_empty), color = TextSecondary)
                        }
                    }
                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 16.dp)
                        ) {
                            // Every row, the last one included, is followed by a faint divider.
                            items(friends!!) { user ->
                                FriendItem(
                                    user = user, 
                                    onClick = {
                                        viewModel.seedFriendProfile(user)
                                        onUserClick(user)
                                    },
                                    onMomentClick = { rect -> onMomentClick(user.uid, rect) },
                                    onMessageClick = { viewModel.openChat(user) }
                                )
                                HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = Color.White.copy(alpha = 0.05f))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun FriendItem(
    user: ProfileResponse,
    onClick: () -> Unit,
    onMomentClick: (Rect) -> Unit,
    onMessageClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onMomentClick is passed straight through as onCapturePosition, so the avatar supplies
        // the Rect that the screen forwards.
        MirrorAvatar(
            avatarUrl = user.avatarUrl,
            googleUrl = user.googleProfilePictureUrl,
            hasActiveMoment = user.hasActiveMoment,
            size = 50.dp,
            onCapturePosition = onMomentClick
        )
        // weight(1f) takes all leftover width, which pushes the message button to the row's end.
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
            // A null username is shown as an empty line, so the row's layout stays the same.
            Text(user.username ?: "", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            
            // Age and Gender info
            val age = TimeUtils.calculateAge(user.birthday)
            val gender = GenderUtils.getLocalizedGender(user.gender)
            
            val infoParts = mutableListOf<String>()
            // Gender is added only when the raw value is non-null and non-empty, whatever
            // getLocalizedGender returned. Age is added only when calculateAge gives a value. With
            // both present the line reads gender, a bullet, then the formatted age; with neither,
            // the text is empty and the line is skipped.
            if (user.gender?.isNotEmpty() == true) infoParts.add(gender)
            age?.let { infoParts.add(stringResource(R.string.search_user_age, it)) }
            val infoText = infoParts.joinToString(" • ")
            
            // Show nothing if no info available
            if (infoText.isNotEmpty()) {
                Text(
                    text = infoText,
                    color = TextSecondary,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Message Button
        IconButton(
            onClick = onMessageClick,
            modifier = Modifier
                .size(40.dp)
                .background(MirrorPrimary, CircleShape)
        ) {
            // The icon is white and half the size of the 40dp primary-coloured circle, and its
            // content description is a fixed English string, not a string resource.
            Icon(
                Icons.AutoMirrored.Filled.Message,
                contentDescription = "Message",
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
