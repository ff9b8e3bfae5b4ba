/*
 * Renders one wallet transaction row in a lazy list: the item at the index is drawn as a
 * transaction, then followed by an 8 dp gap.
 */
package com.solrodor.app.ui.wallet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solrodor.app.data.models.WalletTransaction

class WalletItemsContent(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is null or not a transaction.
        val transaction = items[index] as WalletTransaction
        TransactionItem(transaction)
        Spacer(modifier = Modifier.height(8.dp))
    }
}
