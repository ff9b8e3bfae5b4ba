/*
 * A no-argument click handler that passes its fixed filter to onFilterSelected.
 */
package com.solrodor.app.ui.home

internal class VideoFilterSelectAction(
    private val onFilterSelected: (PhotoFilter) -> Unit,
    private val filter: PhotoFilter,
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(filter)
    }
}
