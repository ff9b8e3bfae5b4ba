package com.solrodor.app.ui.chat

/**
 * Returns null for every item whatever is passed, giving no per-item key.
 */
object ChatItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
