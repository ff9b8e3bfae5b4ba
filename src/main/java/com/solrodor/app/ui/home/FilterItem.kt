/*
 * Shows one selectable filter preview: a 70 dp rounded tile with the given bitmap cropped into it
 * and tinted by the filter's colour matrix, and the filter's name underneath. The caller owns the
 * selection. The item only reports taps through onClick and takes its border and label colour from
 * isSelected.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.sp
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary

/**
 * One filter of the composer's filter strip: the picture (or, before a frame is ready, a blank
 * tile) through the filter's colour matrix, with its name below; the selected one is outlined.
 */
@Composable
fun FilterItem(filter: PhotoFilter, bitmap: Bitmap?, isSelected: Boolean, onClick: () -> Unit) {
    // The click target is the whole column, tile and label together, with 4 dp of padding inside
    // it.
    Column(modifier = Modifier.clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The clip comes before the background and the border, so both follow the 8 dp corners; a
        // selected tile gets a 2 dp MirrorPrimary border, the others a 1 dp gray one.
        Box(
            modifier = Modifier
                .size(70.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Gunmetal)
                .border(if (isSelected) 2.dp else 1.dp, if (isSelected) MirrorPrimary else Color.Gray, RoundedCornerShape(8.dp)),
        ) {
            // With a null bitmap only the Gunmetal fill and the border show, so the tile keeps its
            // size and the strip keeps its layout.
            if (bitmap != null) {
                // The filter is applied at draw time as a ColorFilter built from
                // filter.matrixValues; the bitmap's own pixels stay unchanged.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = filter.displayName,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.colorMatrix(ColorMatrix(filter.matrixValues)),
                )
            }
        }
        Text(
            text = filter.displayName,
            modifier = Modifier.padding(top = 4.dp),
            color = if (isSelected) MirrorPrimary else TextSecondary,
            fontSize = 11.sp,
        )
    }
}
