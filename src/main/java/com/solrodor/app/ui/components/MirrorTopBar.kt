/*
 * Two overloads build a Material3 TopAppBar in the app's Onyx colours. One takes a composable
 * title; the other takes a string, renders it bold on one ellipsized line, and forwards to the
 * first. Back handling resolves through chained defaults: onBackClick falls back to onBack,
 * showBack to whether onBackClick is set, and canGoBack to showBack.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Onyx

/**
 * The app's top bar. A back arrow shows when a back handler ([onBack] or [onBackClick]) is given,
 * unless [showBack]/[canGoBack] say otherwise. [useGlassMorphism] makes the bar translucent.
 */
@Composable
fun MirrorTopBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    showBack: Boolean = onBackClick != null,
    canGoBack: Boolean = showBack,
    useGlassMorphism: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The arrow needs both canGoBack and a handler, so canGoBack true with no handler shows
    // nothing. useGlassMorphism only lowers the container's alpha to 0.6.
    TopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = {
            if (canGoBack && onBackClick != null) {
                IconButton(onClick = onBackClick) {
                    // The auto-mirrored arrow points the other way in right-to-left layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = if (useGlassMorphism) Onyx.copy(alpha = 0.6f) else Onyx,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White,
        ),
    )
}

/**
 * Only the resolved onBackClick and canGoBack are forwarded, so onBack and showBack take effect
 * only through those defaults.
 */
@Composable
fun MirrorTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = onBack,
    showBack: Boolean = onBackClick != null,
    canGoBack: Boolean = showBack,
    useGlassMorphism: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title is limited to one line, and a longer string is cut with an ellipsis.
    MirrorTopBar(
        title = { Text(title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        onBackClick = onBackClick,
        canGoBack = canGoBack,
        useGlassMorphism = useGlassMorphism,
        actions = actions,
    )
}
