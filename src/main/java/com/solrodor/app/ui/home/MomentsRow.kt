/*
 * Renders a horizontally scrolling strip of avatar tiles for moments, with the current user's own
 * moment pinned first when one is given. The caller's list is filtered to drop any entry sharing
 * that user's uid, so the user never appears twice. Each tile stacks a 60dp ringed avatar over a
 * one-line label. Tapping a tile calls onMomentClick with that moment, false, and the bounds the
 * avatar reports.
 */
package com.solrodor.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.theme.TextSecondary

@Composable
fun MomentsRow(
    moments: List<MomentDto>,
    myMoment: MomentDto?,
    myAvatarUrl: String?,
    myGoogleAvatarUrl: String?,
    onMomentClick: (MomentDto, Boolean, Rect) -> Unit,
    onAddMomentClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on both inputs, so the filter reruns only when the list or the pinned moment changes.
    // Example: uids A, B, C with myMoment uid B gives A, C. When myMoment is null, the full list
    // passes through unchanged.
    val otherMoments = remember(moments, myMoment) {
        if (myMoment != null) moments.filter { it.uid != myMoment.uid } else moments
    }

    // The 16dp content padding keeps the first and last tiles off the screen edges. The 16dp
    // spacing applies only between tiles.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no own moment there is no pinned tile, and the strip starts directly with other
        // users' moments.
        if (myMoment != null) {
            item {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The user's tile takes its images from the separately passed avatar URLs
                    // rather than from myMoment. The ring is forced on.
                    MirrorAvatar(
                        avatarUrl = myAvatarUrl,
                        googleUrl = myGoogleAvatarUrl,
                        hasMoment = true, // Force ring for "My Moment"
                        size = 60.dp,
                        onClick = { bounds -> onMomentClick(myMoment, false, bounds) },
                        onLongClick = {}
                    )
                    
                    Spacer(modifier = Modifier.height(4.dp))
                    
                    // The 60dp width matches the avatar size and maxLines is 1, so a long label
                    // cannot widen or heighten the tile.
                    Text(
                        text = stringResource(R.string.home_my_moments),
                        color = TextSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        modifier = Modifier.width(60.dp)
                    )
                }
            }
        }
        
        // Adds one tile per remaining moment, in list order, after the pinned tile.
        items(otherMoments) { moment ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MirrorAvatar(
                    avatarUrl = moment.avatarUrl,
                    googleUrl = moment.googleProfilePictureUrl,
                    hasMoment = true, // These are moments
                    size = 60.dp,
                    onClick = { bounds -> onMomentClick(moment, false, bounds) },
                    onLongClick = {}
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                // A null username shows the literal fallback text.
                Text(
                    text = moment.username ?: "User",
                    color = TextSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier.width(60.dp)
                )
            }
        }
    }
}
