/*
 * Zero-argument callback that, when run, sets the shared gift-to-claim state to the gift it was
 * built with.
 */
package com.solrodor.app.ui.profile

import androidx.compose.runtime.MutableState
import com.solrodor.app.data.models.ReceivedGiftDto

internal class GiftClaimAction(
    private val gift: ReceivedGiftDto,
    private val giftToClaim: MutableState<ReceivedGiftDto?>,
) : () -> Unit {
    override fun invoke() { giftToClaim.value = gift }
}
