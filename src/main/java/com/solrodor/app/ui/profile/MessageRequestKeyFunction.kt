package com.solrodor.app.ui.profile

/** Maps a list index to the key of the item at that index. */
private class MessageRequestKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Lazy lists reject duplicate keys, so key must differ per request.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
