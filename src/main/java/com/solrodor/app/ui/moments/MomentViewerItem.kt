/*
 * Draws one viewer row: avatar, username and how long ago the item was viewed, and the whole row
 * is clickable. A tap runs a remembered DismissAndOpenProfile, which dismisses before it passes
 * the uid on.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.MomentViewerDto
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.TimeUtils

// One row of the viewers sheet: avatar, name and relative view time; tapping it opens the viewer's profile.
@Composable
internal fun LazyItemScope.MomentViewerItem(
    items: List<MomentViewerDto>,
    index: Int,
    onDismiss: () -> Unit,
    onUsernameClick: (String) -> Unit,
) {
    // index must be within items; an out-of-range index throws instead of drawing a row.
    val viewer = items[index]

    // Keyed on all three inputs, so the same handler instance survives recomposition and is
    // rebuilt only when a callback or the viewer object changes.
    val dismissAndOpenProfile = remember(onDismiss, onUsernameClick, viewer) {
        DismissAndOpenProfile(
            onDismiss,
            onUsernameClick,
            viewer,
        )
    }
    // clip comes before clickable so the ripple keeps the rounded corners, and padding comes after
    // clickable so the padded area still takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = dismissAndOpenProfile)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MirrorAvatar(
            viewer.avatarUrl,
            googleProfilePictureUrl = viewer.googleProfilePictureUrl,
            size = 42.dp,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the 42dp avatar and the 12dp
        // spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null username shows the literal "User".
            Text(
                viewer.username ?: "User",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The four localized strings are passed in so TimeUtils can word the relative time
            // without reading resources itself.
            Text(
                TimeUtils.getRelativeTime(
                    viewer.viewedAt,
                    stringResource(R.string.home_time_just_now),
                    stringResource(R.string.home_time_minutes_ago),
                    stringResource(R.string.home_time_hours_ago),
                    stringResource(R.string.home_time_days_ago),
                ),
                color = TextSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
