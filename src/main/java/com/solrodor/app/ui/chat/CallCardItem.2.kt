package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solrodor.app.data.model.UserCardDto

/**
 * Renders one card of the list and records it as the selection when tapped.
 */
@Composable
private fun LazyItemScope.CallCardItem(
    index: Int,
    items: List<UserCardDto>,
    selectedCard: MutableState<UserCardDto?>,
) {
    // index must lie within items; an index out of range throws.
    val card = items[index]
    // Keyed on card, so the same click lambda is reused while this row shows the same card.
    val onClick = remember(card) { { selectedCard.value = card } }
    // Only the part below a full minute goes in seconds; e.g. 125 passes 5.
    MirrorCallingCard(
        cardType = card.cardTypeId,
        minutes = card.minutesRemaining,
        seconds = card.secondsRemaining % 60,
        expiresAt = card.expiresAt,
        modifier = Modifier.width(280.dp),
        onClick = onClick,
        isConsumed = card.expired,
        status = card.status,
    )
}
