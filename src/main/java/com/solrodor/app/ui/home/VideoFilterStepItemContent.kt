/*
 * Draws one row of a lazy list of PhotoFilter entries: it looks up the filter at the given index,
 * reads the current preview bitmap, and shows FilterItem, marked selected when the filter equals
 * currentFilter. The lazy list calls an instance as its item lambda, passing the scope, index,
 * composer and change flags. The row is skipped when nothing changed, and its work sits inside a
 * replace group with optional trace events. The click handler is stored in the composer's
 * remembered slot, so one object is reused across recompositions.
 */
package com.solrodor.app.ui.home

import android.graphics.Bitmap

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Every value is fixed at construction, so a new selection needs a new instance before a different
 * row shows as selected.
 */
class VideoFilterStepItemContent(
    private val items: List<PhotoFilter>,
    private val currentFilter: PhotoFilter,
    private val onFilterSelected: (PhotoFilter) -> Unit,
    private val previewFrame: MutableState<Bitmap?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        @Suppress("NAME_SHADOWING") var changed = changed
        with(itemScope) {
            // Flags for the scope and the index are filled only when the caller left them unset,
            // by asking the composer whether each value differs from last time.
            if (changed and 0x6 == 0) {
                changed = changed or if (composer.changed(this)) 0x4 else 0x2
            }
            if (changed and 0x30 == 0) {
                changed = changed or if (composer.changed(index)) 0x20 else 0x10
            }
            // When the flags show no argument changed and the composer allows skipping, the row's
            // previous output is kept as is.
            if (changed and 0x93 == 0x92 && composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // An index outside items throws here.
            val filter = items[index]
            composer.startReplaceGroup(1508888370)
            sourceInformation(
                composer,
                "CN(filter)*632@24591L28,628@24411L226:VideoPostComposerScreen.kt#vz5xpy"
            )
            // Reading the state here ties this row to previewFrame, so a new bitmap recomposes it;
            // a null frame is passed on unchanged.
            val filterPreview = previewFrame.value
            val isSelected = currentFilter == filter
            sourceInformationMarkerStart(
                composer,
                -1336793941,
                "CC(remember):VideoPostComposerScreen.kt#9igjgp"
            )
            // Recreate the click action only when the callback or the filter changes
            val invalid = composer.changed(onFilterSelected) or composer.changed(filter.ordinal)
            val remembered = composer.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onClick = if (invalid || remembered === Composer.Empty) {
                val action: () -> Unit = VideoFilterSelectAction(onFilterSelected, filter)
                composer.updateRememberedValue(action)
                action
            } else {
                remembered as () -> Unit
            }
            sourceInformationMarkerEnd(composer)
            // FilterItem is composable, so Kotlin calls it only from composable code: here through
            // a composable lambda's compiled form, which takes the composer and the change flags.
            val filterItem: @Composable () -> Unit = { FilterItem(filter, filterPreview, isSelected, onClick) }
            @Suppress("UNCHECKED_CAST")
            (filterItem as (Composer, Int) -> Unit)(
                composer,
                0
            )
            // This must pair with startReplaceGroup above.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
