/*
 * Starts an animated scroll to the page before the given one and returns at once, without waiting
 * for the scroll to finish.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.scrollViewerToPreviousPage(pagerState: PagerState, page: Int) {
    launch { pagerState.animateScrollToPage(page - 1) }
}
