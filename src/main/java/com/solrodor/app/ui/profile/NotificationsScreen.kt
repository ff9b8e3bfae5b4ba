/*
 * Renders a paged notifications inbox with pull-to-refresh and turns each stored notification into
 * a localized line of text. NotificationsScreen collects paging items and a refreshing flag from
 * NotificationViewModel. From these it shows an error row, an empty state or the notification
 * rows, then adds a footer for the next-page load state. NotificationItem draws each row, mapping
 * the notification's type, gift type, amount and message text onto string resources and falling
 * back to the raw message. Tapping a row or its sender marks it read in the view model before the
 * caller's callback runs.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import coil.compose.AsyncImage
import com.solrodor.app.data.local.entities.NotificationEntity
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorNavDestination
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.Onyx
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.NotificationViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// List item shown while notifications are loading.
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = mirrorPrimary)
        }
    }

// List item shown when there are no notifications.
internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillParentMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            // The surrounding box uses fillParentMaxSize, so it takes the size of the list's
            // viewport and the message sits in the middle of the screen rather than at the top.
            Text(
                stringResource(R.string.notification_no_notifications),
                color = textSecondary, fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }

// List item shown when loading notifications failed.
internal val loadErrorItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.notification_load_error),
            modifier = Modifier.padding(16.dp),
            color = Color.Red
        )
    }

// Icon content of the "mark all as read" button.
internal val markAllReadIcon: @Composable () -> Unit = {
                Icon(Icons.Default.DoneAll, contentDescription = stringResource(R.string.notification_mark_all_read), tint = Color.White)
            }

/**
 * The view model owns the data, the read state and the refreshing flag, while navigation goes out
 * through the lambdas passed in by the caller.
 */
@Composable
fun NotificationsScreen(
    viewModel: NotificationViewModel,
    onNavigate: (MirrorNavDestination) -> Unit,
    onBack: () -> Unit,
    onNotificationClick: (NotificationEntity) -> Unit,
    onUserClick: (String) -> Unit
) {
    // Turns the view model's paging flow into LazyPagingItems; its itemCount and loadState drive
    // the branches below, and reading an index is what lets Paging fetch further pages.
    val notificationsPagingItems = viewModel.notificationsState.collectAsLazyPagingItems()
    
    // The indicator follows the view model's flag rather than the paging load state, so the dots
    // stay up for as long as the view model reports a refresh.
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = stringResource(R.string.nav_notifications),
                showBack = true,
                onBack = onBack,
                actions = {
                    IconButton(onClick = { viewModel.markAllAsRead() }, content = markAllReadIcon)
                }
            )
        },
        content = { padding ->
            val state = rememberPullToRefreshState()

            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = { 
                    notificationsPagingItems.refresh()
                    viewModel.refresh() 
                },
                modifier = Modifier.padding(padding).fillMaxSize(),
                state = state,
                indicator = {
                    Box(
                        modifier = Modifier
                            .align(androidx.compose.ui.Alignment.TopCenter)
                            .height(40.dp),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        // At rest distanceFraction is 0, so nothing is drawn; the dots appear only
                        // while a refresh runs or while the user has pulled some distance.
                        if (isRefreshing || state.distanceFraction > 0f) {
                            LoadingDotsLine(
                                modifier = Modifier.graphicsLayer {
                                    // During a refresh the layer keeps its defaults of full alpha
                                    // and scale 1; only a pull in progress changes them.
                                    if (!isRefreshing) {
                                        // Fades in with the pull: a fraction of 0.3 gives alpha
                                        // 0.3, and an overshoot of 1.4 is clamped to 1.
                                        alpha = state.distanceFraction.coerceIn(0f, 1f)
                                        // Scale never drops below half size, so a fraction of 0.3
                                        // gives 0.5 and a fraction of 0.8 gives 0.8.
                                        val scale = state.distanceFraction.coerceIn(0.5f, 1f)
                                        scaleX = scale
                                        scaleY = scale
                                    }
                                },
                                color = MirrorPrimary
                            )
                        }
                    }
                }
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().graphicsLayer {
                        // Shifts the list down to make room for the 40dp indicator box. A fraction
                        // of 0.5 moves it 20dp, anything past 1 is capped at 40dp, and during a
                        // refresh it stays at 40dp so the list does not cover the dots.
                        translationY = if (isRefreshing) 40.dp.toPx() 
                                       else (state.distanceFraction * 40.dp.toPx()).coerceAtMost(40.dp.toPx())
                    }
                ) {
                    // The empty message needs zero items and a refresh that is neither loading nor
                    // failed. During the first load the list stays blank instead of flashing the
                    // empty inbox.
                    if (notificationsPagingItems.itemCount == 0 && notificationsPagingItems.loadState.refresh is LoadState.Error) {
                        // Shown only when there are no items at all; a failed refresh with cached
                        // items falls through to the last branch and keeps showing them.
                        item(content = loadErrorItem)
                    } else if (notificationsPagingItems.itemCount == 0 && notificationsPagingItems.loadState.refresh !is LoadState.Loading) {
                        item {
                            EmptyStateMessage(
                                title = stringResource(R.string.empty_inbox_title),
                                subtitle = stringResource(R.string.empty_inbox_subtitle)
                            )
                        }
                    } else {
                        // Keys come from the notification id, so rows keep their identity and
                        // state when new pages insert items above them.
                        items(
                            count = notificationsPagingItems.itemCount,
                            key = notificationsPagingItems.itemKey { it.id }
                        ) { index ->
                            val notification = notificationsPagingItems[index]
                            // Null entries are placeholders for items whose page has not loaded;
                            // they render nothing, not even a divider.
                            if (notification != null) {
                                // Both callbacks mark the notification read first and then hand
                                // off, so opening the sender's profile also clears the unread
                                // state.
                                NotificationItem(
                                    notification = notification,
                                    onClick = { 
                                        viewModel.markAsRead(notification.id)
                                        onNotificationClick(notification) 
                                    },
                                    onUserClick = { uid ->
                                        viewModel.markAsRead(notification.id)
                                        onUserClick(uid)
                                    }
                                )
                                HorizontalDivider(color = Color.White.copy(alpha = 0.05f), thickness = 0.5.dp)
                            }
                        }
                    }
                    
                    // The footer depends only on the append state, so it is added under whichever
                    // branch rendered above; a NotLoading append adds nothing.
                    val appendState = notificationsPagingItems.loadState.append
                    if (appendState is LoadState.Loading) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                LoadingDotsLine()
                            }
                        }
                    } else if (appendState is LoadState.Error) {
                        item {
                            Text(
                                text = "Error loading more notifications",
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * One row holds the avatar with an unread dot, the sender name, the message text and a relative
 * time. Unread rows get a tinted background and a bold message.
 */
@Composable
fun NotificationItem(
    notification: NotificationEntity,
    onClick: () -> Unit,
    onUserClick: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (notification.isRead) Color.Transparent else Gunmetal.copy(alpha = 0.3f))
            .clickable(onClick = { onClick() })
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The avatar is clickable only when fromUid is non-empty. A tap there goes to the inner
        // clickable, so it reaches onUserClick instead of the row's onClick; without a uid the tap
        // reaches the row.
        Box(
            modifier = Modifier.then(
                if (!notification.fromUid.isNullOrEmpty()) Modifier.clickable { onUserClick(notification.fromUid) }
                else Modifier
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // Cropped into a 44dp circle; the Gunmetal background shows behind the image while it
            // loads or if nothing is drawn.
            AsyncImage(
                model = ImageUtils.getFullUrl(notification.fromAvatarUrl),
                contentDescription = null,
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Gunmetal),
                contentScale = ContentScale.Crop
            )
            
            // The unread dot sits at the avatar's top end, and its Onyx border separates it from
            // the picture underneath.
            if (!notification.isRead) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(MirrorPrimary)
                        .align(Alignment.TopEnd)
                        .border(1.5.dp, Onyx, CircleShape)
                )
            }
        }
        
        Spacer(modifier = Modifier.width(16.dp))
        
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name line is omitted when fromUsername is null or empty. When present, it
            // follows the same rule as the avatar: clickable only with a non-empty fromUid.
            if (!notification.fromUsername.isNullOrEmpty()) {
                Text(
                    text = notification.fromUsername,
                    modifier = Modifier
                        .padding(top = 0.dp, bottom = 2.dp)
                        .then(
                            if (!notification.fromUid.isNullOrEmpty()) {
                                Modifier.clickable { onUserClick(notification.fromUid) }
                            } else Modifier
                        ),
                    color = MirrorPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The type string picks the wording; unknown or missing types fall to the last branch,
            // which matches the message text.
            val messageText = when (notification.type) {
                "message_request" -> stringResource(R.string.notification_message_request)
                "message_request_accepted" -> stringResource(R.string.notification_message_request_accepted)
                "message_request_rejected" -> {
                    // Whole amounts drop the decimal part, so 5.0 becomes "5" while 2.5 stays
                    // "2.5"; a missing amount shows "5", and a missing sender name shows "User".
                    val amountText = notification.amount?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: "5"
                    stringResource(R.string.notification_request_rejected_body, notification.fromUsername ?: "User", amountText)
                }
                "catalog_gift" -> {
                    // A null giftType becomes an empty string, so only the message checks below
                    // can match.
                    val typeLower = notification.giftType?.lowercase() ?: ""
                    // Keywords are tried in order and the first match wins. A giftType of
                    // "greentea" resolves to tea, and a message naming both Tea and Coffee also
                    // resolves to tea. The giftType check needs the lowercase keyword, while the
                    // message check ignores case.
                    val giftResId = when {
                        typeLower.contains("tea") || notification.message.contains("Tea", true) -> R.string.gift_name_tea
                        typeLower.contains("coffee") || notification.message.contains("Coffee", true) -> R.string.gift_name_coffee
                        typeLower.contains("matcha") || notification.message.contains("Matcha", true) -> R.string.gift_name_matcha
                        typeLower.contains("beer") || notification.message.contains("Beer", true) -> R.string.gift_name_beer
                        typeLower.contains("slush") || notification.message.contains("Slush", true) -> R.string.gift_name_slush
                        typeLower.contains("sunrise") || notification.message.contains("Sunrise", true) -> R.string.gift_name_sunrise
                        typeLower.contains("noodles") || notification.message.contains("Noodles", true) -> R.string.gift_name_noodles
                        typeLower.contains("croissant") || notification.message.contains("Croissant", true) -> R.string.gift_name_croissant
                        typeLower.contains("chips") || notification.message.contains("Chips", true) -> R.string.gift_name_chips
                        typeLower.contains("popcorn") || notification.message.contains("Popcorn", true) -> R.string.gift_name_popcorn
                        typeLower.contains("salad") || notification.message.contains("Salad", true) -> R.string.gift_name_salad
                        typeLower.contains("hotdog") || notification.message.contains("Hotdog", true) -> R.string.gift_name_hotdog
                        typeLower.contains("pasta") || notification.message.contains("Pasta", true) -> R.string.gift_name_pasta
                        typeLower.contains("pizza") || notification.message.contains("Pizza", true) -> R.string.gift_name_pizza
                        typeLower.contains("chicken") || notification.message.contains("Chicken", true) -> R.string.gift_name_chicken_wings
                        typeLower.contains("donut") || notification.message.contains("Donut", true) -> R.string.gift_name_donuts
                        typeLower.contains("cupcake") || notification.message.contains("Cupcake", true) -> R.string.gift_name_cupcake
                        typeLower.contains("wine") || notification.message.contains("Wine", true) -> R.string.gift_name_wine
                        typeLower.contains("perfume") || notification.message.contains("Perfume", true) -> R.string.gift_name_perfume
                        typeLower.contains("money") || notification.message.contains("Money", true) -> R.string.gift_name_money
                        typeLower.contains("gemstone") || notification.message.contains("Gemstone", true) -> R.string.gift_name_gemstone
                        else -> null
                    }
                    // With no keyword match, the name is the text after the last ": " in the
                    // message, so "Gift: Rose" gives "Rose". A message without ": " is used whole.
                    val giftName = if (giftResId != null) stringResource(giftResId) else notification.message.split(": ").lastOrNull() ?: ""
                    stringResource(R.string.notification_catalog_gift, giftName)
                }
                "gift_moment" -> stringResource(R.string.notification_gift_moment, notification.giftType ?: "")
                "post_gift" -> {
                    // Same whole-number formatting as above, but a missing amount leaves the
                    // number blank here.
                    val amountText = notification.amount?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: ""
                    // The lowercased giftType must equal one of these words exactly; "inspire" and
                    // "inspiring" both give the inspiring text.
                    when (notification.giftType?.lowercase()) {
                        "heart" -> stringResource(R.string.notification_gift_post_heart, amountText)
                        "inspiring", "inspire" -> stringResource(R.string.notification_gift_post_inspiring, amountText)
                        "epic" -> stringResource(R.string.notification_gift_post_epic, amountText)
                        else -> {
                            // For an unknown or null giftType the message decides, checked in
                            // order: Inspire or inspiring, then Epic, then Heart or love.
                            if (notification.message.contains("Inspire", true) || notification.message.contains("inspiring", true)) {
                                stringResource(R.string.notification_gift_post_inspiring, amountText)
                            } else if (notification.message.contains("Epic", true)) {
                                stringResource(R.string.notification_gift_post_epic, amountText)
                            } else if (notification.message.contains("Heart", true) || notification.message.contains("love", true)) {
                                stringResource(R.string.notification_gift_post_heart, amountText)
                            } else {
                                // With no keyword, the stored message is shown as is,
                                // untranslated.
                                notification.message
                            }
                        }
                    }
                }
                "post_gift_credit" -> {
                    // A missing amount is shown as "0".
                    val amountText = notification.amount?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: "0"
                    
                    // Milestone number taken from the message text, defaults to 10
                    val milestoneRegex = "(?:reached|atins la)\\s+(\\d+)".toRegex()
                    // Takes the digits after "reached" or "atins la" and whitespace, so "You
                    // reached 25 gifts" gives "25". The match is case-sensitive, so "Reached 25"
                    // falls back to the default.
                    val milestone = milestoneRegex.find(notification.message)?.groupValues?.get(1) ?: "10"
                    
                    stringResource(R.string.notification_gifts_credited_body, milestone, amountText)
                }
                else -> {
                    // The message is matched, ignoring case, against fixed phrases in several
                    // languages. The photo-post group is tested first, so a message matching both
                    // groups gets the photo-post wording.
                    if (notification.message.contains("removed after 25 hours", true) || 
                        notification.message.contains("removed after 48 hours", true) ||
                        notification.message.contains("photo post", true) ||
                        notification.message.contains("fotobeitrag", true) ||
                        notification.message.contains("publicación de foto", true) ||
                        notification.message.contains("publication photo", true) ||
                        notification.message.contains("post con foto", true) ||
                        notification.message.contains("fotoinnlegget", true) ||
                        notification.message.contains("post ze zdjęciem", true) ||
                        notification.message.contains("postaan ta foto", true) ||
                        notification.message.contains("пост с фото", true) ||
                        notification.message.contains("fotoğraf gönderiniz", true) ||
                        notification.message.contains("منشورك المصور", true)) {
                        stringResource(R.string.notification_photo_post_expired_body)
                    } else if (notification.message.contains("removed after 24 hours", true) ||
                               notification.message.contains("post was automatically removed", true) ||
                               notification.message.contains("beitrag wurde nach 24 stunden", true) ||
                               notification.message.contains("publicación se eliminó", true) ||
                               notification.message.contains("publication a été", true) ||
                               notification.message.contains("post è stato rimosso", true) ||
                               notification.message.contains("innlegget ditt ble automatisk slettet", true) ||
                               notification.message.contains("post został automatycznie", true) ||
                               notification.message.contains("publicación foi removida", true) ||
                               notification.message.contains("postarea ta a fost", true) ||
                               notification.message.contains("пост был автоматически", true) ||
                               notification.message.contains("gönderiniz 24 saat sonra", true) ||
                               notification.message.contains("تم إزالة منشورك تلقائيًا", true)) {
                        // Reached only when no photo-post phrase matched but a text-post or
                        // generic removal phrase did.
                        stringResource(R.string.notification_text_post_expired_body)
                    } else {
                        // Any other message is shown exactly as stored.
                        notification.message
                    }
                }
            }

            // Bold while unread, so the weight changes as soon as the notification is marked read
            // and the row recomposes.
            Text(
                text = messageText,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold
            )
            
            // The label is computed during composition against the current clock and only changes
            // when the row recomposes.
            val relativeTime = formatRelativeTime(notification.timestamp)
            Text(
                text = relativeTime,
                modifier = Modifier.padding(top = 4.dp),
                color = TextTertiary,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Milliseconds since timestamp are bucketed into just now, minutes, hours, or an absolute date for
 * anything older than a day.
 */
@Composable
private fun formatRelativeTime(timestamp: Long): String {
    val now = System.currentTimeMillis()
    // A timestamp in the future gives a negative diff, which falls into the first bucket and shows
    // "just now".
    val diff = now - timestamp
    
    return when {
        // 60000 ms is one minute.
        diff < 60000 -> stringResource(R.string.home_time_just_now)
        // Integer division truncates, so a diff of 150000 ms shows 2 minutes.
        diff < 3600000 -> stringResource(R.string.home_time_minutes_ago, diff / 60000)
        // 86400000 ms is one day, and 3600000 ms is one hour: a diff of 7500000 ms shows 2 hours.
        diff < 86400000 -> stringResource(R.string.home_time_hours_ago, diff / 3600000)
        else -> {
            // Older notifications show a month, day and year date, with month names in the
            // device's default locale.
            val format = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
            format.format(Date(timestamp))
        }
    }
}
