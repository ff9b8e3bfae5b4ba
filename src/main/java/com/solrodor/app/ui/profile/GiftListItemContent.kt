/*
 * Renders the lazy-list row at an index as a received gift and gives it a claim callback that
 * writes into shared state.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solrodor.app.data.models.ReceivedGiftDto

/** Shows one received gift; claiming it stores the gift in [giftToClaim]. */
private class GiftListItemContent(
    private val items: List<Any?>,
    private val giftToClaim: MutableState<ReceivedGiftDto?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a ReceivedGiftDto, or this cast throws ClassCastException.
        val gift = items[index] as ReceivedGiftDto
        // The action is remembered with gift as its only key, so one instance is reused across
        // recompositions while this row's gift stays equal.
        ReceivedGiftItem(
            gift,
            remember(gift) { GiftClaimAction(gift, giftToClaim) },
        )
    }
}
