/*
 * Gives every cover frame a null content type, and reading items first throws on an out-of-range
 * index.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap

internal class VideoCoverStepItemContentType(
    private val items: List<Bitmap>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
