/*
 * Renders one entry of a lazy filter list: invoke takes the filter at the given index, shows it as
 * a FilterItem marked selected when it equals currentFilter, and reports taps through
 * onFilterSelected.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FilterStepItemContent(
    private val items: Array<PhotoFilter>,
    private val bitmap: Bitmap,
    private val currentFilter: PhotoFilter,
    private val onFilterSelected: (PhotoFilter) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws ArrayIndexOutOfBoundsException.
        val filter = items[index]
        FilterItem(
            filter = filter,
            bitmap = bitmap,
            isSelected = currentFilter == filter,
            onClick = { onFilterSelected(filter) }
        )
    }
}
