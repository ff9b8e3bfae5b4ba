/*
 * Stores composable lambdas for an incoming-call error dialog as object fields, so callers reuse
 * the same instances rather than creating new ones. Text is read from string resources, in white
 * for the title and MirrorPrimary for the close label.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.solrodor.app.R
import com.solrodor.app.ui.theme.MirrorPrimary

object IncomingCallScreenSingletons {

    // Title shown when an incoming call fails
    internal val errorDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.call_error_incoming_title), color = Color.White)
    }

    // Label of the close button
    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.chat_close),
            color = MirrorPrimary,
        )
    }

    /**
     * Draws nothing, for slots that require a lambda.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }
}
