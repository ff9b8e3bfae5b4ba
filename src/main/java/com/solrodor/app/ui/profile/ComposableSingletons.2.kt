package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary

/**
 * Each lambda is built once when this object loads, so every caller gets the same instance on each
 * recomposition instead of a new lambda.
 */
object ComposableSingletons {
    object PublicProfileScreenKt {
        /**
         * The LazyItemScope receiver lets this be passed straight as a lazy list item's content.
         */
        val postsHeaderItem: @Composable (LazyItemScope.() -> Unit) = { Text(text = stringResource(R.string.profile_stat_posts), modifier = Modifier.padding(16.dp), color = textSecondary, fontSize = 14.sp) }
        /**
         * The fixed 150dp height keeps the empty state visible in the list, with its text centred.
         */
        val nothingSharedItem: @Composable (LazyItemScope.() -> Unit) = { Box(modifier = Modifier.fillMaxWidth().height(150.dp), contentAlignment = Alignment.Center) { Text(text = stringResource(R.string.public_profile_nothing_shared), color = textSecondary, fontSize = 14.sp) }
        }
        val optionsTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.profile_options_title), color = Color.White) }
        /**
         * RowScope receivers match a button's content slot, so these can be passed as button
         * content.
         */
        val viewPictureButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.profile_view_picture), color = Color.White
) }
        /**
         * Red bold text marks this as the destructive choice next to the plain cancel button.
         */
        val goodbyeButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_goodbye_button), color = Color.Red, fontWeight = FontWeight.Bold) }
        val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_cancel)) }
        val unfriendDialogTitle: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_title)) }
        val unfriendDialogText: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_confirm_text)) }
        val gotItButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_got_it), color = mirrorPrimary, fontWeight = FontWeight.Bold) }
        val unfriendRestrictedTitle: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_restricted_title)) }
        // Invisible label that keeps the button's default height
        val blankButtonContent: @Composable RowScope.() -> Unit = { Text(text = " ", color = Color.Transparent
) }
        /**
         * The icon is the button's only content, so its contentDescription is its accessibility
         * label.
         */
        val sendGiftButtonContent: @Composable RowScope.() -> Unit = { Icon(painter = painterResource(id = R.drawable.ic_gift), contentDescription = stringResource(R.string.public_profile_send_gift), modifier = Modifier.size(20.dp), tint = Color.White
) }
    }

}
