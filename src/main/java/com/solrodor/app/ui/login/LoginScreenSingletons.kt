/*
 * Holds the language dialog's title and close label as shared composable lambdas that LoginScreen
 * passes into its AlertDialog slots.
 */
package com.solrodor.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.solrodor.app.R

@Suppress("unused")
object LoginScreenSingletons {
    /**
     * Single shared instances, so these lambdas are not reallocated on each recomposition.
     */
    internal val languageDialogTitle: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.settings_language_select))
    }

    /**
     * The RowScope receiver matches the type of TextButton's content slot.
     */
    internal val languageDialogCloseLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.chat_close))
    }
}
