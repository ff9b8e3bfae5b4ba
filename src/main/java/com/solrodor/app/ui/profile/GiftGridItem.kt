/*
 * Renders one lazy-grid cell: takes the gift at index from the price-sorted list and shows an
 * animated card whose send action reports that gift.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.solrodor.app.data.models.GiftCatalogItem

@Composable
internal fun LazyGridItemScope.GiftGridItem(
    index: Int,
    giftsSortedByPrice: List<GiftCatalogItem>,
    walletBalance: Double,
    onGiftSelect: (GiftCatalogItem) -> Unit,
) {
    val gift = giftsSortedByPrice[index]
    AnimatedGiftCard(
        gift = gift,
        index = index,
        walletBalance = walletBalance,
        onSend = { onGiftSelect(gift) }
    )
}
