/*
 * Shows a full-width banner whenever the shared network observer reports a status other than
 * ONLINE: grey with an offline message for OFFLINE, and green with a connection-back message for
 * RECONNECTED. The observer's status flow drives visibility, background colour and text together.
 * A change from OFFLINE to RECONNECTED therefore fades the colour while the banner stays open, and
 * ONLINE collapses it.
 */
package com.solrodor.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.utils.NetworkConnectivityObserver
import com.solrodor.app.utils.NetworkStatus

@Composable
fun NetworkConnectivityBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on Unit, so initialization runs once each time the banner enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { NetworkConnectivityObserver.initialize(context) }

    val networkStatus by NetworkConnectivityObserver.status.collectAsState()
    // Any status other than ONLINE, including ones not named below, keeps the banner shown.
    val isVisible = networkStatus != NetworkStatus.ONLINE
    val greyColor = Color(0xFF424242)
    val greenColor = Color(0xFF2E7D32)

    // Statuses other than OFFLINE and RECONNECTED fall back to grey.
    val targetBgColor = when (networkStatus) {
        NetworkStatus.OFFLINE -> greyColor
        NetworkStatus.RECONNECTED -> greenColor
        else -> greyColor
    }

    // Animating over 300 ms makes the switch from grey to green a fade instead of a jump.
    val animatedBgColor by animateColorAsState(
        targetValue = targetBgColor,
        animationSpec = tween(300),
        label = "bannerBgColor"
    )

    val text = when (networkStatus) {
        NetworkStatus.OFFLINE -> stringResource(R.string.no_internet_connection)
        NetworkStatus.RECONNECTED -> stringResource(R.string.internet_connection_back)
        else -> ""
    }

    // Expand and fade use the same 300 ms as the colour change, so both transitions finish
    // together.
    AnimatedVisibility(
        visible = isVisible,
        enter = expandVertically(animationSpec = tween(300)) + fadeIn(animationSpec = tween(300)),
        exit = shrinkVertically(animationSpec = tween(300)) + fadeOut(animationSpec = tween(300)),
        modifier = modifier.fillMaxWidth()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(animatedBgColor)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}
