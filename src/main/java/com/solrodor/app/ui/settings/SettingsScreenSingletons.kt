/*
 * Supplies the titles, body text and button labels for a logout confirmation and an
 * account-deletion confirmation, along with a language-selection label and an empty placeholder,
 * as fixed composable lambdas. Each string is looked up with stringResource only when the lambda
 * runs inside a composition. The lambda instances stay the same, but the text shown follows the
 * current resources and locale.
 */
package com.solrodor.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

// Static Text content kept as singletons so it's not re-created on every
// recomposition.
internal object SettingsScreenSingletons {
    val logoutTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_logout_title), color = Color.White)
    }
    val logoutConfirmText: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_logout_confirm_text), color = textSecondary)
    }
    /**
     * The RowScope receiver lets this lambda be passed where Row content is expected, such as a
     * button's content slot. Red bold text marks the destructive action.
     */
    val logoutButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.settings_logout_button),
            color = Color.Red,
            fontWeight = FontWeight.Bold
        )
    }
    val logoutCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_cancel), color = Color.White)
    }
    val deleteAccountTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_delete_account_title), color = Color.Red)
    }
    /**
     * Unlike the lambdas around it, this one sets no color, so it falls back to Text's default
     * content color.
     */
    val deleteAccountTypeDelete: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_delete_account_type_delete))
    }
    val deleteAccountButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.settings_delete_account_button),
            color = Color.Red,
            fontWeight = FontWeight.Bold
        )
    }
    val deleteAccountCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_cancel), color = Color.White)
    }
    val languageSelectText: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_language_select), color = Color.White)
    }
    /**
     * Draws nothing. It fills a composable slot that must stay empty.
     */
    val placeholderContent: @Composable () -> Unit = {}
}
