package com.solrodor.app.ui.wallet

/**
 * Content type function that returns null for every item.
 */
object WalletItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
