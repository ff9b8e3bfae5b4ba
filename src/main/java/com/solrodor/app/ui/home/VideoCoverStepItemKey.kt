/*
 * Builds each lazy-list item key by passing the index and its bitmap to the supplied key function.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap

internal class VideoCoverStepItemKey(
    private val key: (Int, Bitmap) -> Any,
    private val items: List<Bitmap>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
