package com.solrodor.app.ui.profile

/** Maps a list index to the key of the item at that index. */
private class GiftListKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Lazy lists reject duplicate keys, so key must differ per gift.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
