/*
 * Shows the moments feed from MomentsViewModel as a three-column grid of tiles, with a spinner in
 * place of the grid while the first load is running. The feed is requested once on entry, and
 * polling runs only while the screen is in composition. Each tile records its own bounds in window
 * coordinates after every layout pass. A tap passes both the moment and those bounds up through
 * onMomentClick, so the caller knows where on screen the tile sits.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.MomentsViewModel

@Composable
fun MomentsGridScreen(
    viewModel: MomentsViewModel,
    onMomentClick: (MomentDto, androidx.compose.ui.geometry.Rect) -> Unit,
    onBack: () -> Unit
) {
    val moments by viewModel.momentsFeed.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()

    // Keyed on Unit, so the feed is requested once when the screen enters composition, not again
    // on recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadMomentsFeed()
    }
    // While the grid is shown, the feed is reloaded now and then (friends' new moments come in).
    DisposableEffect(viewModel) {
        viewModel.startPolling()
        // Pairing start with stop ties polling to this composable's lifetime; because the effect
        // is keyed on viewModel, a new instance stops polling on the old one before starting it on
        // the new.
        onDispose { viewModel.stopPolling() }
    }

    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = "Moments",
                useGlassMorphism = true,
                onBack = onBack
            )
        }
    ) { paddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            color = onyx
        ) {
            // The spinner replaces the grid only when nothing is loaded yet; a reload while
            // moments are already showing keeps the grid visible.
            if (isLoading && moments.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = mirrorPrimary)
                }
            } else {
                // Fixed(3) splits the width left after the 8dp side padding and two 8dp gaps into
                // three equal columns.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 16.dp, bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(moments) { moment ->
                        MomentGridItem(moment) { rect ->
                            onMomentClick(moment, rect)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MomentGridItem(
    moment: MomentDto,
    isMyMoment: Boolean = false,
    onClick: (androidx.compose.ui.geometry.Rect) -> Unit
) {
    // Starts as Rect.Zero and is overwritten after each layout pass, so a tap reports the tile's
    // latest position in the window.
    var rect by remember { mutableStateOf(androidx.compose.ui.geometry.Rect.Zero) }

    if (isMyMoment) {
        // The bounds are captured before padding is applied, so the reported rect covers the whole
        // 0.7 aspect cell, padding included.
        Column(
            modifier = Modifier
                .aspectRatio(0.7f)
                .onGloballyPositioned { layoutCoordinates ->
                    rect = layoutCoordinates.boundsInWindow()
                }
                .clickable { onClick(rect) }
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The avatar's own tap reports the rect of the enclosing column, not the avatar's
            // smaller bounds.
            MirrorAvatar(
                avatarUrl = moment.avatarUrl,
                googleProfilePictureUrl = moment.googleProfilePictureUrl,
                size = 60.dp,
                showBorder = true,
                onClick = { onClick(rect) }
            )
        }
    } else {
        // Bounds are read before the clip, and the rounded clip does not change the layout box, so
        // the rect is the full cell.
        Box(
            modifier = Modifier
                .aspectRatio(0.7f)
                .onGloballyPositioned { layoutCoordinates ->
                    rect = layoutCoordinates.boundsInWindow()
                }
                .clip(RoundedCornerShape(8.dp))
                .clickable { onClick(rect) },
            contentAlignment = Alignment.Center
        ) {
            // Both images use the same resolved URL, so they load the same picture.
            val fullUrl = ImageUtils.getFullUrl(moment.url)
            
            // This blurred, cropped, semi-transparent copy fills the whole tile as a backdrop. The
            // sharp copy drawn over it uses Fit and can leave empty bands in the 0.7 aspect cell,
            // which this backdrop fills. Modifier.blur only has a visible effect on Android 12 and
            // later.
            AsyncImage(
                model = fullUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(16.dp),
                contentScale = ContentScale.Crop,
                alpha = 0.8f
            )
            
            // Main content (clear)
            AsyncImage(
                model = fullUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )

            // Drawn last in a center-aligned Box, so the avatar sits on top of both images in the
            // middle of the tile, with a 2dp translucent white ring drawn around it.
            MirrorAvatar(
                avatarUrl = moment.avatarUrl,
                googleProfilePictureUrl = moment.googleProfilePictureUrl,
                size = 40.dp,
                showBorder = false,
                modifier = Modifier.border(2.dp, Color.White.copy(alpha = 0.8f), CircleShape)
            )
        }
    }
}
