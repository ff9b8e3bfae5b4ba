/*
 * Click action that writes its user card into the shared selection state, so composables reading
 * selectedCard recompose with it.
 */
package com.solrodor.app.ui.chat

import androidx.compose.runtime.MutableState
import com.solrodor.app.data.model.UserCardDto

internal class SelectCardAction(
    private val card: UserCardDto,
    private val selectedCard: MutableState<UserCardDto?>,
) : () -> Unit {
    override fun invoke() {
        selectedCard.value = card
    }
}
