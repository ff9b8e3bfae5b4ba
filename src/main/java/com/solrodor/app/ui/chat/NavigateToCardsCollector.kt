package com.solrodor.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

// Flow collector that navigates to the Cards screen for every emitted value
class NavigateToCardsCollector(
    private val onNavigateToCards: () -> Unit
) : FlowCollector<Unit> {
    /**
     * The Unit value carries nothing, so every emission triggers one navigation.
     */
    override suspend fun emit(value: Unit) {
        onNavigateToCards()
    }
}
