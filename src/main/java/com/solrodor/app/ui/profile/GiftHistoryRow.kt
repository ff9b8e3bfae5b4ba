/*
 * Draws two labeled horizontal lists, received then sent, with each gift shown as its image over
 * its count. GiftHistoryRow only stacks the two lines. GiftHistoryLine builds each image URL and
 * falls back to a gift icon while the image loads or if it fails.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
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
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.models.GiftSummaryItem
import com.solrodor.app.ui.theme.TextSecondary

/** The gifts received and sent, each kind with its count; relative image paths are read from [baseUrl]. */
@Composable
fun GiftHistoryRow(received: List<GiftSummaryItem>, sent: List<GiftSummaryItem>, baseUrl: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        GiftHistoryLine(stringResource(R.string.gift_history_received), received, baseUrl)
        GiftHistoryLine(stringResource(R.string.gift_history_sent), sent, baseUrl)
    }
}

@Composable
private fun GiftHistoryLine(label: String, gifts: List<GiftSummaryItem>, baseUrl: String) {
    Text(label, color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 4.dp))
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys must be unique within a lazy list, so each giftId may appear at most once per list.
        items(gifts, key = { it.giftId }) { gift ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A path starting with http is used as it is. Any other path is joined to baseUrl
                // with exactly one slash, after trimming slashes on both sides: base "x/" plus
                // "/a.png" gives "x/a.png".
                AsyncImage(
                    model = gift.image?.let { if (it.startsWith("http")) it else baseUrl.trimEnd('/') + "/" + it.trimStart('/') },
                    contentDescription = gift.name,
                    placeholder = painterResource(R.drawable.ic_gift),
                    error = painterResource(R.drawable.ic_gift),
                    modifier = Modifier.size(40.dp)
                )
                // A count of 3 renders as ×3.
                Text("×${gift.count}", color = Color.White, fontSize = 11.sp)
            }
        }
    }
}
