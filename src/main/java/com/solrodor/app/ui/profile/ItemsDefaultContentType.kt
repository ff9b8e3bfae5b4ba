/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.solrodor.app.ui.profile

internal object ItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
