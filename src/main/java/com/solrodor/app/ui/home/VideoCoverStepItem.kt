/*
 * Draws one cover-frame thumbnail in a lazy list and previews the current photo filter on it. The
 * class holds the frame list, the selected index, the selection callback and the filter. Each
 * invoke call reads one bitmap by index and draws it in a 70dp rounded box, and a tap passes both
 * the index and that bitmap to onSelect.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.solrodor.app.ui.theme.MirrorPrimary

internal class VideoCoverStepItem(
    private val items: List<Bitmap>,
    private val selectedIndex: Int,
    private val onSelect: (Int, Bitmap) -> Unit,
    private val currentFilter: PhotoFilter,
) {
    /** Renders one cover frame thumbnail; the selected one gets a thicker, highlighted border. */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within the bounds of items, because a missing frame throws instead of
        // drawing an empty box.
        val bitmap: Bitmap = items[index]
        // A selectedIndex that matches no position, such as -1, leaves every thumbnail with the
        // thin gray border.
        val selected: Boolean = selectedIndex == index
        val selectedColor: Color = MirrorPrimary
        val borderColor: Color = Color.Gray
        // The clip and the border use the same 8dp rounded shape, so the border follows the
        // clipped corners. Because clickable comes after clip, the touch ripple is also clipped to
        // the rounded box.
        Box(modifier =
                Modifier.size(70.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        width = (if (selected) 2.dp else 1.dp),
                        color = (if (selected) selectedColor else borderColor),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickable(onClick =
                    {
                        onSelect(index, bitmap)
                    }
                    ), contentAlignment = Alignment.TopStart) {
            Image(bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter =
                    (if (currentFilter != PhotoFilter.Original) {
                                ColorFilter.colorMatrix(ColorMatrix(currentFilter.matrixValues))
                            } else {
                                null
                            })
            )
        }
    }
}
