/*
 * Renders the incoming message requests held by MessageRequestsViewModel and forwards each tap on
 * a row to the caller's callbacks. The screen reads four LiveData streams from the view model:
 * requests supplies the rows, and requestStates maps each request uid to a status string that
 * decides how its row looks. Pull-to-refresh calls viewModel.refresh(). The screen never writes
 * any of those streams itself, so a row only moves from its buttons to a spinner or a result when
 * the status for its uid changes elsewhere. Finished rows show a result banner, then fade out but
 * stay in the list until requests no longer contains them.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.Onyx
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.viewmodel.MessageRequestsViewModel

/**
 * Holds confirm and reject label lambdas as single shared objects; each reads its string from
 * resources only when it is composed.
 */
internal object MessageRequestsScreenSingletons {
val confirmLabel: @Composable RowScope.() -> Unit = {
                                        Text(stringResource(R.string.message_requests_confirm), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                                    }

val rejectLabel: @Composable RowScope.() -> Unit = {
                                        Text(stringResource(R.string.message_requests_reject), color = textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    }

}

/**
 * Wraps the three callbacks per row, so each row reports its own IncomingMessageRequest rather
 * than just its uid.
 */
@Composable
fun MessageRequestsScreen(
    viewModel: MessageRequestsViewModel,
    onBack: () -> Unit,
    onConfirm: (IncomingMessageRequest) -> Unit,
    onReject: (IncomingMessageRequest) -> Unit,
    onOpenProfile: (IncomingMessageRequest) -> Unit
) {
    // observeAsState returns the given initial values until the LiveData delivers one: an empty
    // list, false for both loading flags and an empty state map.
    val requests by viewModel.requests.observeAsState(emptyList())
    val isLoading by viewModel.isLoading.observeAsState(false)
    val isRefreshing by viewModel.isRefreshing.observeAsState(false)
    val requestStates by viewModel.requestStates.observeAsState(emptyMap())

    // isRefreshing drives the pull indicator separately from isLoading. Pulling calls
    // viewModel.refresh(), and the indicator stays until isRefreshing turns false.
    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = stringResource(R.string.message_requests_title),
                showBack = true,
                onBackClick = onBack
            )
        }
    ) { padding ->
        // Pull to refresh for message requests
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .padding(padding)
        ) {
            // The empty text appears only when there are no requests and no load is running. An
            // empty list while isLoading is true falls to the else branch and renders an empty
            // LazyColumn.
            if (requests.isEmpty() && !isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.message_requests_empty),
                        color = TextTertiary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp)
                ) {
                    // Keying by uid keeps each row's remembered fade and press state attached to
                    // its request when other rows come or go. Uids must be unique, since
                    // LazyColumn does not accept duplicate keys. A uid missing from requestStates
                    // passes null, which the row treats as pending.
                    items(requests, key = { it.uid }) { req ->
                        MessageRequestItem(
                            request = req,
                            state = requestStates[req.uid],
                            onConfirm = { onConfirm(req) },
                            onReject = { onReject(req) },
                            onOpenProfile = { onOpenProfile(req) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one request card whose look and actions follow the state string. Null or any unrecognised
 * value is pending and shows Confirm and Reject; "processing" shows a spinner; "confirmed" or
 * "rejected" shows a result banner and then fades the card. The card only reports taps and never
 * changes its state.
 */
@Composable
fun MessageRequestItem(
    request: IncomingMessageRequest,
    state: String?,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
    onOpenProfile: () -> Unit
) {
    // These are exact, case-sensitive matches. Any other string counts as pending, the same as
    // null.
    val isProcessing = state == "processing"
    val isConfirmed = state == "confirmed"
    val isRejected = state == "rejected"
    // finished drives the fade, the border and halo colours and the greyed info line, and it turns
    // off profile opening from both the card and the avatar.
    val finished = isConfirmed || isRejected

    // Fade-out animation with 2300ms delay
    var isVisible by remember { mutableStateOf(true) }
    // Restarts whenever finished changes. Once it is true the card waits 2300 ms and then runs the
    // 700 ms fade, so it is fully transparent about 3000 ms after the result arrives. If finished
    // turns false during the wait, the effect is cancelled and the card stays visible.
    LaunchedEffect(finished) {
        if (finished) {
            kotlinx.coroutines.delay(2300)
            isVisible = false
        }
    }

    // Only the alpha changes. At 0 the card still takes its place in the list and stays composed.
    val alpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 700,
            easing = androidx.compose.animation.core.LinearOutSlowInEasing
        ),
        label = "alpha"
    )

    val cardGradient = Brush.verticalGradient(
        colors = listOf(Gunmetal, Onyx)
    )

    // Adaptive border
    val borderGradient = Brush.verticalGradient(
        colors = listOf(
            when {
                // The top of the border is 30% green or red once the request is decided and 15%
                // white otherwise, fading to transparent towards the bottom.
                isConfirmed -> Color.Green.copy(alpha = 0.3f)
                isRejected -> Color.Red.copy(alpha = 0.3f)
                else -> Color.White.copy(alpha = 0.15f)
            },
            Color.Transparent
        )
    )

    // Card taps open the profile only while the request is pending; during processing and after a
    // result they are ignored.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .alpha(alpha)
            .clickable(enabled = !finished && !isProcessing, onClick = onOpenProfile),
        shape = RoundedCornerShape(28.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        // The Card's own container is transparent, so the gradient fill and the 28 dp outline come
        // from this inner box, which uses the same shape.
        Box(
            modifier = Modifier
                .background(cardGradient)
                .border(1.dp, borderGradient, RoundedCornerShape(28.dp))
                .padding(16.dp)
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Premium Avatar with Radial Highlight
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(72.dp)) {
                        // A radial halo at 15% of the state colour sits behind the 60 dp avatar
                        // inside a 72 dp box: green, red, or the primary colour while pending.
                        Box(
                            modifier = Modifier
                                .size(72.dp)
                                .background(
                                    brush = Brush.radialGradient(
                                        colors = listOf(
                                            when {
                                                isConfirmed -> Color.Green
                                                isRejected -> Color.Red
                                                else -> MirrorPrimary
                                            }.copy(alpha = 0.15f),
                                            Color.Transparent
                                        )
                                    ),
                                    shape = CircleShape
                                )
                        )
                        // Unlike the card, the avatar's click is removed only when the request is
                        // finished, so during processing a tap on the avatar still calls
                        // onOpenProfile. The lambda ignores its argument.
                        MirrorAvatar(
                            photoUrl = request.avatarUrl,
                            size = 60.dp,
                            onClick = if (!finished) { _ -> onOpenProfile() } else null
                        )
                    }

                    Spacer(Modifier.width(16.dp))

                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = request.username,
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.5.sp
                        )
                        // Age and Gender line
                        val age = com.solrodor.app.utils.TimeUtils.calculateAge(request.birthday)
                        val gender = com.solrodor.app.utils.GenderUtils.getLocalizedGender(request.gender)
                        // Gender is dropped when it is empty or equals the localized unknown
                        // label, and age is dropped when calculateAge returns null. Two parts are
                        // joined with " • ", a single part stands alone, and with none the Text
                        // below is skipped.
                        val infoParts = listOfNotNull(
                            if (gender.isNotEmpty() && gender != stringResource(R.string.gender_unknown)) gender else null,
                            age?.let { stringResource(R.string.search_user_age, it) }
                        )
                        val infoString = infoParts.joinToString(" • ")
                        if (infoString.isNotEmpty()) {
                            Text(
                                text = infoString,
                                color = if (finished) TextTertiary else MirrorPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }

                        // A null bio adds nothing, and a long bio is cut to one line.
                        request.bio?.let {
                            Text(
                                text = it,
                                color = TextSecondary,
                                fontSize = 12.sp,
                                maxLines = 1,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                        }
                    }

                    // The decorative sparkle appears only until the request is finished and is
                    // pinned to the top of the row.
                    if (!finished) {
                        Icon(
                            imageVector = androidx.compose.material.icons.Icons.Default.AutoAwesome,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp).align(Alignment.Top),
                            tint = MirrorPrimary.copy(alpha = 0.4f)
                        )
                    }
                }

                Spacer(Modifier.height(20.dp))

                // Keys on the raw state string, so each change between pending, processing and a
                // result crossfades over 500 ms. The else branch covers null and any unrecognised
                // string.
                androidx.compose.animation.Crossfade(
                    targetState = state,
                    animationSpec = androidx.compose.animation.core.tween(500),
                    label = "statusTransition"
                ) { currentState ->
                    when (currentState) {
                        "processing" -> {
                            // The spinner box has the same 48 dp height as the buttons and
                            // banners, so the card height stays the same between states.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                androidx.compose.material3.CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = MirrorPrimary,
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                        "confirmed" -> {
                             // The result banners replace the buttons, so this row can send no
                             // further confirm or reject.
                             StatusRow(stringResource(R.string.message_requests_confirmed_status), Color.Green, androidx.compose.material.icons.Icons.Default.CheckCircle)
                        }
                        "rejected" -> {
                             StatusRow(stringResource(R.string.message_requests_rejected_status), Color.Red, androidx.compose.material.icons.Icons.Default.Cancel)
                        }
                        else -> {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                                // Press animations
                                val confirmInteractionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                                val isConfirmPressed by confirmInteractionSource.collectIsPressedAsState()
                                // Each button scales to 95% while pressed, through its own
                                // interaction source. The spring with damping 0.5 overshoots
                                // slightly on release.
                                val confirmScale by androidx.compose.animation.core.animateFloatAsState(
                                    targetValue = if (isConfirmPressed) 0.95f else 1.0f,
                                    animationSpec = androidx.compose.animation.core.spring(dampingRatio = 0.5f, stiffness = 1200f),
                                    label = "confirmScale"
                                )

                                val rejectInteractionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                                val isRejectPressed by rejectInteractionSource.collectIsPressedAsState()
                                val rejectScale by androidx.compose.animation.core.animateFloatAsState(
                                    targetValue = if (isRejectPressed) 0.95f else 1.0f,
                                    animationSpec = androidx.compose.animation.core.spring(dampingRatio = 0.5f, stiffness = 1200f),
                                    label = "rejectScale"
                                )

                                // Scaling in graphicsLayer changes only how the button is drawn,
                                // not its measured size, so a press does not shift the other
                                // button. Both buttons split the row width through weight(1f).
                                Button(
                                    onClick = onConfirm,
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .graphicsLayer { scaleX = confirmScale; scaleY = confirmScale },
                                    shape = CircleShape,
                                    colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary),
                                    interactionSource = confirmInteractionSource
                                ) {
                                    Text(
                                        text = stringResource(R.string.message_requests_confirm),
                                        fontWeight = FontWeight.ExtraBold,
                                        fontSize = 14.sp
                                    )
                                }
                                OutlinedButton(
                                    onClick = onReject,
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .graphicsLayer { scaleX = rejectScale; scaleY = rejectScale },
                                    shape = CircleShape,
                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextSecondary),
                                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.2f)),
                                    interactionSource = rejectInteractionSource
                                ) {
                                    Text(
                                        text = stringResource(R.string.message_requests_reject),
                                        fontWeight = FontWeight.ExtraBold,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a full-width 48 dp result banner. The given colour tints the fill at 10% and the border at
 * 20%, and draws the icon and text at full strength. The icon has no content description, so
 * screen readers get only the text.
 */
@Composable
fun StatusRow(text: String, color: Color, icon: androidx.compose.ui.graphics.vector.ImageVector) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(16.dp),
        color = color.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, color.copy(alpha = 0.2f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = color
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = text,
                color = color,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
