/*
 * Holds fixed pieces of profile UI, such as titles, icons, list headers, dialog text and button
 * labels, as composable lambdas kept in two object singletons, one group per screen. Each lambda
 * is built once when its object is first used, so callers hand over the same instance every time
 * instead of a fresh lambda. The receiver type of each lambda (BoxScope, LazyItemScope, RowScope
 * or none) decides which kind of composable slot it can be passed to. Text is read through
 * stringResource only when a lambda runs, so it follows the resource configuration in effect at
 * composition, not at object creation.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import com.solrodor.app.ui.theme.textTertiary

object ComposableSingletons {
    object ProfileScreenSingletons {
        internal val profileTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.profile_title),
                style = MaterialTheme.typography.titleLarge,
            )
        }
        /**
         * No size or tint is set here, so the Icon defaults for both apply, unlike
         * messageRequestsIcon and settingsIcon.
         */
        internal val notificationsBadgeIcon: @Composable BoxScope.() -> Unit = {
            Icon(
                Icons.Default.Notifications,
                contentDescription = stringResource(R.string.profile_notifications),
            )
        }
        /**
         * A small, heavy caption in mirrorPrimary with 2.sp letter spacing and 16.dp padding on
         * every side.
         */
        internal val myPostsHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                stringResource(R.string.profile_my_posts),
                modifier = Modifier.padding(16.dp),
                color = mirrorPrimary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )
        }
        /**
         * The full-width box has a fixed height of 150.dp and centers the message, so an empty
         * list still shows a visible area.
         */
        internal val noPostsBox: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth().height(150.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(stringResource(R.string.profile_no_posts), color = textSecondary)
            }
        }
        /**
         * This renders the same text and color as PublicProfileScreenSingletons.optionsTitle, but
         * the two are separate values, so changing one does not change the other.
         */
        internal val optionsTitle: @Composable () -> Unit = {
            Text(stringResource(R.string.profile_options_title), color = Color.White)
        }
        internal val optionsText: @Composable () -> Unit = {
            Text(stringResource(R.string.profile_options_text), color = textSecondary)
        }
        /**
         * A RowScope receiver matches the content slot of Material 3 buttons, which lay out their
         * content in a Row.
         */
        internal val viewMomentButtonText: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.profile_view_moment),
                color = mirrorPrimary,
                fontWeight = FontWeight.Bold,
            )
        }
        internal val viewPictureButtonText: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.profile_view_picture), color = Color.White)
        }
        internal val editProfileButtonText: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.profile_edit_profile_button),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }
        /**
         * This has the same size and tint as settingsIcon but takes a BoxScope receiver instead of
         * RowScope, so each fits only a slot with its own receiver.
         */
        internal val messageRequestsIcon: @Composable BoxScope.() -> Unit = {
            Icon(
                Icons.Default.People,
                contentDescription = stringResource(R.string.profile_message_requests),
                modifier = Modifier.size(20.dp),
                tint = textTertiary,
            )
        }
        internal val settingsIcon: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.Settings,
                contentDescription = stringResource(R.string.profile_settings),
                modifier = Modifier.size(20.dp),
                tint = textTertiary,
            )
        }
    }
    object PublicProfileScreenSingletons {
        val postsHeaderItem: @Composable (LazyItemScope.() -> Unit) = { Text(text = stringResource(R.string.profile_stat_posts), modifier = Modifier.padding(16.dp), color = textSecondary, fontSize = 14.sp) }
        /**
         * This uses the same 150.dp centered box as noPostsBox, with a different string and an
         * explicit 14.sp size.
         */
        val nothingSharedItem: @Composable (LazyItemScope.() -> Unit) = { Box(modifier = Modifier.fillMaxWidth().height(150.dp), contentAlignment = Alignment.Center) { Text(text = stringResource(R.string.public_profile_nothing_shared), color = textSecondary, fontSize = 14.sp) }
        }
        val optionsTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.profile_options_title), color = Color.White) }
        val viewPictureButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.profile_view_picture), color = Color.White
) }
        /**
         * The red, bold label sets this action apart from cancelButtonContent, which gives no
         * color and so takes the surrounding content color.
         */
        val goodbyeButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_goodbye_button), color = Color.Red, fontWeight = FontWeight.Bold) }
        val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_cancel)) }
        /**
         * Title and text are plain no-receiver lambdas, the shape of slots that take a bare
         * composable.
         */
        val unfriendDialogTitle: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_title)) }
        val unfriendDialogText: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_confirm_text)) }
        val gotItButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(
R.string.public_profile_got_it), color = mirrorPrimary, fontWeight = FontWeight.Bold) }
        /**
         * The restricted case has its own title string, separate from unfriendDialogTitle.
         */
        val unfriendRestrictedTitle: @Composable () -> Unit = { Text(text = stringResource(
R.string.public_profile_unfriend_restricted_title)) }
        // Invisible label that keeps the button's default height
        val blankButtonContent: @Composable RowScope.() -> Unit = { Text(text = " ", color = Color.Transparent
) }
        /**
         * The drawable is drawn through Icon, so the White tint replaces the drawable's own colors
         * at 20.dp.
         */
        val sendGiftButtonContent: @Composable RowScope.() -> Unit = { Icon(painter = painterResource(id = R.drawable.ic_gift), contentDescription = stringResource(R.string.public_profile_send_gift), modifier = Modifier.size(20.dp), tint = Color.White
) }
    }
}
