/*
 * Click action that writes its card type into selectedType; CallCardItem remembers one per type as
 * the purchase button's onClick.
 */
package com.solrodor.app.ui.chat

import androidx.compose.runtime.MutableState
import com.solrodor.app.data.model.CallCardTypeDto

internal class SelectTypeAction(
    private val type: CallCardTypeDto,
    private val selectedType: MutableState<CallCardTypeDto?>,
) : () -> Unit {
    override fun invoke() {
        selectedType.value = type
    }
}
