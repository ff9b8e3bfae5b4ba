/*
 * Click handler that dismisses first, then passes the viewer's uid to onUsernameClick, or an empty
 * string when uid is null.
 */
package com.solrodor.app.ui.moments

import com.solrodor.app.data.models.MomentViewerDto

internal class DismissAndOpenProfile(
    private val onDismiss: () -> Unit,
    private val onUsernameClick: (String) -> Unit,
    private val viewer: MomentViewerDto
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onUsernameClick(viewer.uid ?: "")
    }
}
