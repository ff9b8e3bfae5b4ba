/*
 * A single composable turns a GroupedCall into a label, an icon and a tap target. The newest
 * message decides the icon, the tap's call type and most labels; the missed count is the one value
 * that scans every message in the group.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.CallType
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary

/**
 * One or more call messages in a row, shown as one centred bubble: the count when all were missed,
 * else how the latest call ended. A tap calls back again with the latest call's type, unless the
 * chat is closed.
 */
@Composable
fun CallEventBubble(call: GroupedCall, isClosed: Boolean, onCallClick: (CallType) -> Unit) {
    // An empty group draws nothing, because there is no latest call to describe.
    val latest = call.messages.lastOrNull() ?: return
    // A null callType is passed as an empty string, so fromApiValue always receives a non-null
    // value.
    val callType = CallType.fromApiValue(latest.callType.orEmpty())
    val missed = call.messages.count { it.callOutcome == "missed" }
    // The first true branch wins, so the missed checks beat everything else: three missed calls
    // read as the plural with 3 even if the latest has a duration. Two missed then one declined
    // gives 2 of 3, which falls through to the declined label. A latest missed call in a mixed
    // group with no duration ends at the generic label.
    val label = when {
        missed == call.messages.size && missed > 1 -> stringResource(R.string.chat_missed_calls_plural, missed)
        missed == call.messages.size -> stringResource(R.string.chat_missed_calls_single)
        latest.callOutcome == "declined" -> stringResource(R.string.chat_call_declined)
        latest.callOutcome == "cancelled" -> stringResource(R.string.chat_call_cancelled)
        // Minutes and zero-padded seconds: 125 seconds gives 2:05, and 59 gives 0:59.
        latest.durationSec != null -> stringResource(
            R.string.chat_call_duration,
            "${latest.durationSec / 60}:${(latest.durationSec % 60).toString().padStart(2, '0')}",
        )
        else -> stringResource(R.string.chat_call_generic)
    }
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
        // clickable is disabled for a closed chat, so onCallClick cannot fire there. Because
        // clickable comes before padding, the whole rounded background is the tap area.
        Row(
            modifier = Modifier
                .background(Gunmetal, RoundedCornerShape(16.dp))
                .clickable(enabled = !isClosed) { onCallClick(callType) }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon turns red if any call in the group was missed, even when the latest was
            // answered. It has no content description because the label carries the meaning.
            Icon(
                imageVector = if (callType == CallType.VIDEO) Icons.Default.Videocam else Icons.Default.Call,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (missed > 0) Color(0xFFFF6B6B) else MirrorPrimary,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = label, color = Color.White, fontSize = 13.sp)
        }
    }
}
