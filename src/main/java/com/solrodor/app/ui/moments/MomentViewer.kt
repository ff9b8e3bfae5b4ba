/*
 * Plays a feed of moments full screen, one per pager page. MomentViewerScreen loads the viewer's
 * own moment and the requested user's moment, then opens a HorizontalPager at that moment's index
 * in the feed. Each page is a MomentItemView, which times a photo or plays a video and calls back
 * into the pager to go on or back. The screen owns the shared state: the closing flag and the two
 * animatables used by every close path, and the overlay flags that pause the current page. The
 * viewers sheet, the delete confirmation and MomentGiftDialog are drawn over the pager, and the
 * gift dialog sends through giftMoment.
 */
package com.solrodor.app.ui.moments

import android.view.SurfaceView
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.models.GiftCatalogItem
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.MomentViewerDto
import com.solrodor.app.data.models.MomentViewersResponse
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.profile.ConfirmGiftSection
import com.solrodor.app.ui.profile.GiftGridSection
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.utils.TimeUtils
import com.solrodor.app.viewmodel.GiftListViewModel
import com.solrodor.app.viewmodel.MomentsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How long a photo moment shows before the next one. */
private const val PHOTO_MOMENT_MS = 5_000L

/**
 * The moments feed full screen, opened at [uid]'s moment. A tap on the right goes on, on the left back, and holding
 * pauses; a moment goes on by itself after its time (a video at its end), and the viewer closes after the last one
 * or when dragged down. Your own moment lists its viewers and can be deleted; another's can be gifted.
 */
@Composable
fun MomentViewerScreen(
    viewModel: MomentsViewModel,
    uid: String,
    onClose: () -> Unit,
    onUserClick: (String) -> Unit,
) {
    // The feed sets the pager's page count, and startPage is an index into it.
    val moments by viewModel.momentsFeed.collectAsStateWithLifecycle()
    val myMoment by viewModel.myMoment.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val singletons = MomentViewerScreenSingletons
    val scope = rememberCoroutineScope()
    // The background starts fully transparent, is faded in after the loads start, and is handed to
    // closeAnimation along with the scale.
    val backgroundAlpha = remember { Animatable(0f) }
    // The pager's scale, starting at 1 for full size, is read in graphicsLayer and handed to
    // closeAnimation.
    val animProgress = remember { Animatable(1f) }
    // Holds the downward drag distance in pixels; the drag handler clamps it to zero or more.
    val offsetY = remember { mutableFloatStateOf(0f) }
    // Stays null until the load callback finds the moment's index. The pager is not composed
    // before then, because rememberPagerState uses initialPage only on its first composition.
    var startPage by remember { mutableStateOf<Int?>(null) }
    var closing by remember { mutableStateOf(false) }
    // Taps past the last page, a long drag, a finished delete, the close button and a missing
    // moment all call this. The closing flag lets only the first call launch closeAnimation and
    // reach onClose.
    val close: () -> Unit = {
        if (!closing) {
            closing = true
            scope.launch { closeAnimation(animProgress, backgroundAlpha, onClose) }
        }
    }
    // Keyed on uid. A null moment closes the viewer, and any other moment is looked up by equality
    // in the feed's current value to choose the start page.
    LaunchedEffect(uid) {
        viewModel.loadMyMoment()
        viewModel.loadMomentForUser(uid) { moment ->
            if (moment == null) close() else startPage = viewModel.momentsFeed.value.indexOf(moment)
        }
        fadeBackgroundIn(backgroundAlpha)
    }

    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = backgroundAlpha.value))) {
        // A local copy of the delegated state allows the null check to smart cast.
        val start = startPage
        if (start != null && moments.isNotEmpty()) {
            // The page count lambda reads moments.size on each call, so the pager follows changes
            // to the feed; the start index is used only once.
            val pagerState = rememberPagerState(initialPage = start) { moments.size }
            val current = moments.getOrNull(pagerState.currentPage)
            // Ownership is decided by comparing the current page's id with myMoment's id, and it
            // switches the controls between viewers and delete on one side and gift on the other.
            val isMine = current != null && current.id == myMoment?.id
            // These states are remembered inside the start check, so they begin fresh whenever the
            // pager block enters composition again.
            var viewers by remember { mutableStateOf(MomentViewersResponse()) }
            var showViewers by remember { mutableStateOf(false) }
            var confirmDelete by remember { mutableStateOf(false) }
            var deleting by remember { mutableStateOf(false) }
            var giftFor by remember { mutableStateOf<MomentDto?>(null) }
            // Runs again whenever the current moment or its ownership changes. For your own moment
            // it fetches the viewer list into viewers; for anyone else's it records a view, once
            // for each time that page becomes current.
            LaunchedEffect(current?.id, isMine) {
                if (current == null) return@LaunchedEffect
                if (isMine) viewModel.loadViewers(current.id) { viewers = it } else viewModel.recordView(current.id)
            }
            // Once the deletion went through, the moment is gone: the viewer closes.
            LaunchedEffect(deleting, isLoading, myMoment) { if (deleting && !isLoading && myMoment == null) close() }

            // The graphicsLayer block reads the drag offset and scale while drawing, so they move
            // the pager without recomposing it. On the last page, going on closes the viewer
            // instead of scrolling. Any open overlay pauses the page.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        translationY = offsetY.floatValue
                        scaleX = animProgress.value
                        scaleY = animProgress.value
                    }
                    .pointerInput(Unit) {
                        // A drag past a quarter of the height closes the viewer; otherwise the
                        // offset settles back. With a height of 2000 px, a 600 px drag closes and
                        // a 400 px drag springs back. Upward drags are clamped at zero, and
                        // horizontal swipes are left to the pager.
                        detectVerticalDragGestures(
                            onDragEnd = { if (offsetY.floatValue > size.height / 4f) close() else scope.settleOffsetY(offsetY) },
                            onDragCancel = { scope.settleOffsetY(offsetY) },
                        ) { _, dragAmount -> offsetY.floatValue = (offsetY.floatValue + dragAmount).coerceAtLeast(0f) }
                    },
            ) { page ->
                MomentItemView(
                    moment = moments[page],
                    current = page == pagerState.currentPage,
                    paused = showViewers || confirmDelete || giftFor != null,
                    onNext = { if (page == moments.lastIndex) close() else scope.scrollViewerToNextPage(pagerState, page) },
                    onPrevious = { scope.scrollViewerToPreviousPage(pagerState, page) },
                )
            }

            // The bottom controls sit over the pager, inset above the navigation bar.
            Column(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The view model's error, when set, shows above the buttons.
                error?.let { Text(it, color = Color.Red, fontSize = 13.sp) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (isMine) {
                        TextButton(onClick = { showViewers = true }) {
                            Icon(Icons.Default.Visibility, stringResource(R.string.moments_manage_title), tint = Color.White)
                            // This is the count from the last loaded viewers response, so it
                            // updates only after loadViewers returns.
                            Text(" ${viewers.viewsCount}", color = Color.White)
                        }
                        // The delete button only opens the confirmation; nothing is deleted until
                        // that is confirmed.
                        IconButton(onClick = { confirmDelete = true }, content = singletons.deleteIcon)
                    } else if (current != null) {
                        // The tap captures the current moment, so the gift dialog keeps that
                        // moment even if the page changes behind it.
                        IconButton(onClick = { giftFor = current }, content = singletons.sendGiftIcon)
                    }
                }
            }

            if (showViewers) {
                // The viewer list may be null, and orEmpty turns that into an empty sheet body.
                val list = viewers.viewers.orEmpty()
                ModalBottomSheet(onDismissRequest = { showViewers = false }, containerColor = Gunmetal, dragHandle = singletons.viewersSheetDragHandle) {
                    Text(
                        stringResource(R.string.moments_manage_title),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(16.dp),
                    )
                    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                        // Rows are keyed by each viewer's uid, so they keep their identity when
                        // the list changes. A row can close the sheet and pass a tapped username
                        // on to onUserClick.
                        items(
                            list.size,
                            key = MomentViewerItemKey({ (it as MomentViewerDto).uid }, list),
                            contentType = MomentViewerItemContentType(MomentViewerDefaultContentType, list),
                        ) { index -> MomentViewerItem(list, index, onDismiss = { showViewers = false }, onUsernameClick = onUserClick) }
                    }
                }
            }
            // Confirming sets deleting before calling deleteMyMoment, so the effect above can tell
            // a finished deletion (not loading and no own moment) apart from the state before the
            // request.
            if (confirmDelete) {
                AlertDialog(
                    onDismissRequest = { confirmDelete = false },
                    title = singletons.deleteConfirmTitle,
                    text = singletons.deleteConfirmText,
                    confirmButton = {
                        TextButton(onClick = {
                            confirmDelete = false
                            deleting = true
                            viewModel.deleteMyMoment()
                        }, content = singletons.deleteConfirmLabel)
                    },
                    dismissButton = { TextButton(onClick = { confirmDelete = false }, content = singletons.deleteBackLabel) },
                    containerColor = Gunmetal,
                )
            }
            // The dialog stays while giftFor is set, and dismissing it clears the value, which
            // also resumes the paused page.
            giftFor?.let { MomentGiftDialog(it, viewModel, onDismiss = { giftFor = null }) }
        }
        // The close button sits outside the start check, so it is usable while loading or when
        // nothing was found.
        IconButton(onClick = close, modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 16.dp), content = singletons.closeIcon)
    }
}

/** One moment: its photo or video, who posted it and when, and its caption. */
@Composable
private fun MomentItemView(
    moment: MomentDto,
    current: Boolean,
    paused: Boolean,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
) {
    val context = LocalContext.current
    // Set by holdWhilePressed for as long as a finger stays down; it stops the timer or the video.
    val isHolding = remember { mutableStateOf(false) }
    // Keyed on the moment id and handed to the player listener, so a new moment starts with a
    // fresh value.
    val videoDurationMs = remember(moment.id) { mutableLongStateOf(0L) }
    // rememberUpdatedState lets the listener and the pending photo timer always call the newest
    // onNext without being restarted.
    val advance by rememberUpdatedState(onNext)
    val url = ImageUtils.getFullUrl(moment.url)
    // Only a mediaType of exactly "video" gets a player, one per moment id, prepared at once so it
    // is ready when its page becomes current. Everything else is shown as an image.
    val exoPlayer = if (moment.mediaType == "video") {
        remember(moment.id) { ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(url.orEmpty())); prepare() } }
    } else {
        null
    }
    // The effect is keyed on the player, and its result runs when the player changes or the page
    // leaves composition. Photos get a no-op result; videos get a listener that is added here and
    // passed to the disposal result together with the player.
    DisposableEffect(exoPlayer) {
        if (exoPlayer == null) {
            MomentItemViewNoopDispose()
        } else {
            val listener = MomentItemViewPlayerListener(exoPlayer, { advance() }, videoDurationMs)
            exoPlayer.addListener(listener)
            MomentItemViewReleasePlayer(exoPlayer, listener)
        }
    }
    // When the page stops being current, the video rewinds to the start, so coming back to it
    // replays from the beginning.
    LaunchedEffect(current) { if (!current) exoPlayer?.seekTo(0L) }
    // The page only runs while it is the current one, no overlay is open and no finger is held
    // down.
    val running = current && !paused && !isHolding.value
    // A photo goes on after its time (held or paused, it starts over); a video at its end, which the listener reports.
    LaunchedEffect(running) {
        // A change in running cancels the pending delay. If a photo is held at 3 s and then
        // released, it gets a full new 5 s rather than the 2 s it had left.
        exoPlayer?.playWhenReady = running
        if (running && exoPlayer == null) {
            delay(PHOTO_MOMENT_MS)
            advance()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .pointerInput(moment.id) {
                // Keyed on the moment id. A tap on the left half goes back and one on the right
                // half goes on; on a 1080 px wide page, x = 400 goes back and x = 600 goes on.
                detectTapGestures(
                    onPress = { offset -> holdWhilePressed(isHolding, offset) },
                    onTap = { offset -> if (offset.x < size.width / 2f) onPrevious() else advance() },
                )
            },
    ) {
        if (exoPlayer != null) {
            // The factory runs once and binds a new SurfaceView to the player as its video output.
            AndroidView(factory = { SurfaceView(it).also(exoPlayer::setVideoSurfaceView) }, modifier = Modifier.fillMaxSize())
        } else {
            // ContentScale.Fit shows the whole photo, with black bars where its aspect ratio
            // differs from the screen's.
            AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MirrorAvatar(moment.avatarUrl, googleProfilePictureUrl = moment.googleProfilePictureUrl, size = 36.dp)
                // "User" is shown when the moment has no username.
                Text(moment.username ?: "User", color = Color.White, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp))
                // The age is worked out from createdAt and filled into the localized just-now,
                // minutes, hours or days text.
                Text(
                    TimeUtils.getRelativeTime(
                        moment.createdAt,
                        stringResource(R.string.home_time_just_now),
                        stringResource(R.string.home_time_minutes_ago),
                        stringResource(R.string.home_time_hours_ago),
                        stringResource(R.string.home_time_days_ago),
                    ),
                    color = TextSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
        moment.caption?.let {
            // The bottom padding lifts the caption 96dp above the bottom edge.
            Text(it, color = Color.White, fontSize = 15.sp, modifier = Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = 96.dp))
        }
    }
}

/** Picks a catalog gift for [moment] and sends it with giftMoment; the server's refusal shows as the app maps it. */
@Composable
private fun MomentGiftDialog(moment: MomentDto, viewModel: MomentsViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // hiltViewModel scopes the gift view model to the current ViewModelStoreOwner, not to this
    // dialog.
    val gifts: GiftListViewModel = hiltViewModel()
    // The empty list gives the grid a value before the LiveData first emits.
    val catalog by gifts.groupedCatalog.observeAsState(emptyList())
    val balance by gifts.balanceUSDTFlow.collectAsState()
    var selected by remember { mutableStateOf<GiftCatalogItem?>(null) }
    var sending by remember { mutableStateOf(false) }
    var sent by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Remembered outside the grid, so the scroll position survives going to the confirm step and
    // back.
    val gridState = rememberLazyGridState()
    // The catalog and wallet balance load once each time the dialog opens.
    LaunchedEffect(Unit) {
        gifts.loadCatalog()
        gifts.loadWalletBalance()
    }
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.background(Gunmetal, RoundedCornerShape(24.dp)).padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // No selection shows the grid; a selection shows the confirm step, and cancelling
            // there clears both the selection and any error.
            val gift = selected
            if (gift == null) {
                GiftGridSection(catalog, balance, gridState, onGiftSelect = { selected = it })
            } else {
                ConfirmGiftSection(
                    gift = gift,
                    isInsufficient = false,
                    isLoading = sending,
                    isConfirmed = sent,
                    onCancel = {
                        selected = null
                        error = null
                    },
                    onConfirm = {
                        sending = true
                        viewModel.giftMoment(moment.id, gift.id) { ok, message ->
                            sending = false
                            // sent takes the server's result. On failure the returned code is
                            // mapped to text by ErrorMapper. The balance is reloaded either way.
                            sent = ok
                            error = if (ok) null else ErrorMapper.getMessageFromCode(context, message.orEmpty())
                            gifts.loadWalletBalance()
                        }
                    },
                )
            }
            // A failed send's message stays under whichever step is showing until it is cancelled
            // or a later send succeeds.
            error?.let { Text(it, color = Color.Red, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}
