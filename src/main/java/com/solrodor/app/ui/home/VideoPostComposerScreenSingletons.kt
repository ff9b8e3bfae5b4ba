/*
 * Keeps the video post composer's back icon and its next and post labels as composable lambdas,
 * each created once, so that recompositions can reuse the same instances. These entries match the
 * photo composer's entries, with no back label or caption placeholder.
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

internal object VideoPostComposerScreenSingletons {
    val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = Color.White) }
    val nextLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.composer_next), color = MirrorPrimary) }
    /**
     * Bold weight sets the final post action apart from nextLabel.
     */
    val postLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.composer_post), color = MirrorPrimary, fontWeight = FontWeight.Bold) }
}
