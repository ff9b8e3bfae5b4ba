/*
 * Draws one purchasable call card type in a lazy list: the card preview, this month's stock, the
 * user's personal limit line and a purchase button. The item at the given index is cast to a card
 * type. Its sold-out flag, its cap and the shared paused flag are folded into one disabled flag,
 * which drives both the card's look and the button. A click stores the type in selectedType
 * through SelectTypeAction. A private LazyItemScope extension does the same kind of job for a
 * user's owned cards, writing selectedCard instead.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.model.CallCardTypeDto
import com.solrodor.app.data.model.UserCardDto
import com.solrodor.app.ui.theme.MirrorPrimary

class CallCardItem(
    private val items: List<Any?>,
    private val uiState: State<CallCardUiState>,
    private val selectedType: MutableState<CallCardTypeDto?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Items are typed Any?, so an entry at this index that isn't a CallCardTypeDto throws
        // ClassCastException, and index must lie within items.
        val ty = items[index] as CallCardTypeDto
        // The user has used up this card type's personal monthly limit
        val capReached = ty.remainingPurchases <= 0
        val soldOut = ty.soldOut
        // Any one of the three blocks purchase; for example, a type that isn't sold out and has
        // two purchases left is still disabled while call cards are paused.
        val disabled = soldOut || capReached || this.uiState.value.callCardsPaused
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // isSoldOut receives the combined flag, so a paused or capped type is drawn like a
            // sold-out one.
            MirrorCallingCard(
                type = ty.id,
                durationMinutes = ty.durationMinutes,
                priceUSDT = ty.priceUSDT,
                isSoldOut = disabled,
                isMini = true,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.call_card_left_this_month, ty.available),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 11.sp,
            )
            Text(
                text = stringResource(
                    R.string.call_card_personal_limit,
                    ty.purchasedThisMonth,
                    ty.monthlyCap,
                    ty.remainingPurchases,
                ),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 11.sp,
            )
            Spacer(modifier = Modifier.height(12.dp))
            val enabled = !disabled
            // Keyed on ty so the same action object is reused across recompositions until the item
            // at this slot changes.
            val onClick = remember(ty) { SelectTypeAction(ty, selectedType) }
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(0.9f),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MirrorPrimary,
                ),
                content = { ButtonLabel(ty, capReached, uiState)(this) },
            )
        }
    }
}

@Composable
private fun LazyItemScope.CallCardItem(
    index: Int,
    items: List<UserCardDto>,
    selectedCard: MutableState<UserCardDto?>,
) {
    val card = items[index]
    val onClick = remember(card) { { selectedCard.value = card } }
    MirrorCallingCard(
        type = card.cardTypeId,
        durationMinutes = card.minutesRemaining,
        secondsRemaining = card.secondsRemaining % 60,
        expiresAt = card.expiresAt,
        modifier = Modifier.width(280.dp),
        onClick = onClick,
        isExpired = card.expired,
        status = card.status,
    )
}
