package com.solrodor.app.ui.wallet

/**
 * Key function that returns null for every item.
 */
object WalletItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
