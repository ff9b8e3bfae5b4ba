/*
 * Draws a date label as a small rounded pill, centred across the full width of the message list,
 * with 8dp of space above and below.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.TextSecondary

/**
 * The day label between the messages of two days, centred in the message list.
 */
@Composable
fun DateDividerBubble(dateStr: String) {
    // The box fills the width so that centre alignment places the label in the middle, whatever
    // the length of the text.
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // The background comes before the padding, so the rounded pill also covers the 12dp by 4dp
        // inset around the text. Swapping the order would tint only the area behind the glyphs.
        Text(
            text = dateStr,
            modifier = Modifier
                .background(Gunmetal, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = TextSecondary,
            fontSize = 12.sp,
        )
    }
}
