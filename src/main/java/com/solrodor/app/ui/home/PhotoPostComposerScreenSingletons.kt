/*
 * Keeps the photo post composer's back icon, its next, post and back button labels and its caption
 * placeholder as composable lambdas, each created once, so that every recomposition can pass the
 * same instances.
 */
package com.solrodor.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.solrodor.app.R
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary

/**
 * Non-capturing composable lambdas used by the photo post composer screen,
 * held once as singletons.
 */
internal object PhotoPostComposerScreenSingletons {
    /**
     * The icon's content description reuses the back string that backLabel also uses, and its tint
     * stays white whatever the theme.
     */
    val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = Color.White) }
    /**
     * The RowScope receiver fits the content slot of Material3 buttons, and stringResource reads
     * the text during composition, so it follows the current locale.
     */
    val nextLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.composer_next), color = MirrorPrimary) }
    /**
     * This label differs from nextLabel only in its bold weight.
     */
    val postLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.composer_post), color = MirrorPrimary, fontWeight = FontWeight.Bold) }
    val backLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.back), color = MirrorPrimary) }
    /**
     * The placeholder uses the secondary text colour, while the labels use the primary accent.
     */
    val captionPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.composer_caption_placeholder), color = TextSecondary) }
}
