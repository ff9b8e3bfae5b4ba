/*
 * Content-type function that returns null for every item, so all items share one type.
 */
package com.solrodor.app.ui.moments

internal object MomentViewerDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
