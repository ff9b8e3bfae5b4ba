/*
 * Picks and renders the purchase button's label for one call card type from its sold-out flag, the
 * personal cap flag and the shared paused state. CallCardItem creates it for each item as the
 * button's content.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.CallCardTypeDto

internal class ButtonLabel(
    private val type: CallCardTypeDto,
    private val capReached: Boolean,
    private val uiState: State<CallCardUiState>,
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope,
    ) {
        val label: String
        // Order sets priority: sold out wins over paused, paused wins over the cap, and only a
        // type with none of these shows its price.
        if (this.type.soldOut) {
            label = stringResource(R.string.call_card_sold_out)
        } else if (this.uiState.value.callCardsPaused) {
            label = stringResource(R.string.call_card_paused_short)
        } else if (capReached) {
            label = stringResource(R.string.call_card_limit_reached)
        } else {
            label = stringResource(R.string.call_card_purchase_button, this.type.priceUSDT.toInt())
        }
        Text(
            text = label,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp,
        )
    }
}
