/*
 * Builds the Compose dialogs for two paid cards, a download card and a media card. Each public
 * dialog collects its view model's UI state, turns it into the inputs of the shared CardDialog (a
 * balance-error message, a general-error message, success content, whether activation is offered,
 * the price), and supplies its own title and body. CardDialog then shows exactly one AlertDialog,
 * chosen by priority: insufficient balance, then another error, then success, then the card's
 * status view. Dismissing from a card dialog clears the view model's error and success
 * confirmation before the caller's onDismiss runs. Small private composables hold the repeated
 * styled texts and icons.
 */
package com.solrodor.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.viewmodel.DownloadCardUiError
import com.solrodor.app.viewmodel.DownloadCardViewModel
import com.solrodor.app.viewmodel.MediaCardUiError
import com.solrodor.app.viewmodel.MediaCardViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun insufficientBalanceTitle() {
    Text(
        text = stringResource(R.string.media_card_insufficient_balance_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The RowScope receiver lets these button labels be called directly inside a Button or TextButton
 * content lambda, whose content runs in a RowScope.
 */
@Composable
private fun RowScope.goToWalletText() {
    Text(
        text = stringResource(R.string.media_card_go_to_wallet),
        color = Color.Black,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.cancelText() {
    Text(
        text = stringResource(R.string.home_cancel),
        color = Color.White,
    )
}

@Composable
private fun callCardErrorTitle() {
    Text(
        text = stringResource(R.string.call_card_error_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.callCardOkText() {
    Text(
        text = stringResource(R.string.call_card_ok),
        color = mirrorPrimary,
    )
}

/**
 * A decorative 48dp icon shown in the success dialog's icon slot; with a null content description,
 * accessibility services skip it.
 */
@Composable
private fun checkCircleIcon(): Unit = Icon(
    imageVector = Icons.Default.CheckCircle,
    contentDescription = null,
    modifier = Modifier.size(48.dp),
    tint = mirrorPrimary,
)

@Composable
private fun downloadSuccessTitle() {
    Text(
        text = stringResource(R.string.download_card_success_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun downloadSuccessMessage() {
    Text(
        text = stringResource(R.string.download_card_success_msg),
        color = textSecondary,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun RowScope.closeText() {
    Text(
        text = stringResource(R.string.media_card_close),
        color = Color.Black,
        fontWeight = FontWeight.Bold,
    )
}

// Download icon followed by the badge label, in one row
@Composable
internal fun downloadBadge() {
    // The padding gives the badge room inside the dialog title above the card's title text.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = mirrorPrimary,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.download_card_badge),
            color = mirrorPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp,
        )
    }
}

/**
 * Formats epoch milliseconds as a date such as "Jan 1, 1970", using the default locale and time
 * zone; a null input gives an empty string instead of null, so the result can go straight into a
 * string-resource format argument.
 */
private fun day(ms: Long?): String = ms?.let { SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(it)) }.orEmpty()

/** Title and text lines of a card dialog, each feature a bold title over its description. */
@Composable
private fun cardText(lines: List<String>, features: List<Pair<Int, Int>> = emptyList()) {
    // The column scrolls because the plain lines and up to five title/description pairs can be
    // taller than the dialog.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        lines.forEach { Text(it, color = textSecondary, modifier = Modifier.padding(bottom = 8.dp)) }
        // Each pair holds two string resource ids, the first for the bold title and the second for
        // its description.
        features.forEach { (title, desc) ->
            Text(stringResource(title), color = Color.White, fontWeight = FontWeight.Bold)
            Text(stringResource(desc), color = textSecondary, modifier = Modifier.padding(bottom = 8.dp))
        }
    }
}

/**
 * A card's dialog: its too-little-balance path to the wallet, its other errors, the confirmation after an activation
 * ([success]: its title and message), else [content] (the card's status, activated by [onActivate] while [activatable]).
 */
@Composable
private fun CardDialog(
    insufficient: String?,
    error: String?,
    success: (@Composable () -> Unit)?,
    activatable: Boolean,
    price: Double?,
    onActivate: () -> Unit,
    onClearError: () -> Unit,
    onDismiss: () -> Unit,
    onGoToWallet: () -> Unit,
    title: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // These container colors are shared by every filled button in the dialogs below.
    val primary = ButtonDefaults.buttonColors(containerColor = mirrorPrimary)
    // The order of the branches sets the priority. For example, if success is set while error is
    // non-null, the error dialog shows first, and the success dialog appears only once
    // onClearError has removed the error.
    when {
        // The confirm button calls onDismiss first, then onGoToWallet, so the view model's state
        // is reset before the caller navigates.
        insufficient != null -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { insufficientBalanceTitle() },
            text = { Text(insufficient, color = textSecondary) },
            confirmButton = { Button(onClick = { onDismiss(); onGoToWallet() }, colors = primary) { goToWalletText() } },
            dismissButton = { TextButton(onClick = onDismiss) { cancelText() } },
            containerColor = gunmetal,
        )
        // Dismissing this dialog only clears the error and does not close anything; on the next
        // state the when falls through to the success or status branch.
        error != null -> AlertDialog(
            onDismissRequest = onClearError,
            title = { callCardErrorTitle() },
            text = { Text(error, color = textSecondary) },
            confirmButton = { TextButton(onClick = onClearError) { callCardOkText() } },
            containerColor = gunmetal,
        )
        // The success composable fills the title slot alone, so its title and message both appear
        // there and no text slot is set.
        success != null -> AlertDialog(
            onDismissRequest = onDismiss,
            icon = { checkCircleIcon() },
            title = success,
            confirmButton = { Button(onClick = onDismiss, colors = primary) { closeText() } },
            containerColor = gunmetal,
        )
        else -> AlertDialog(
            onDismissRequest = onDismiss,
            title = title,
            text = content,
            confirmButton = {
                if (activatable) {
                    // Activating does not close the dialog; the result comes back through the view
                    // model's state as an error or a success confirmation.
                    Button(onClick = onActivate, colors = primary) {
                        // A price of 4.5 gives the label plus " · 4.50 USDT", and a null price
                        // gives the label alone. The format uses the default locale, so the
                        // decimal separator can be a comma.
                        Text(stringResource(R.string.download_card_activate_button) + (price?.let { " · %.2f USDT".format(it) } ?: ""), color = Color.Black)
                    }
                } else {
                    // When activation isn't offered (the card is already active, or loading or
                    // activating is in progress), only this Close button is shown and the dismiss
                    // slot stays empty.
                    Button(onClick = onDismiss, colors = primary) { closeText() }
                }
            },
            dismissButton = { if (activatable) TextButton(onClick = onDismiss) { cancelText() } },
            containerColor = gunmetal,
        )
    }
}

/** The download card: its status, and its activation for its price. */
@Composable
internal fun DownloadCardDialog(viewModel: DownloadCardViewModel, onDismiss: () -> Unit, onGoToWallet: () -> Unit) {
    // collectAsState recomposes the dialog whenever the view model emits a new state.
    val state by viewModel.uiState.collectAsState()
    val status = state.statusResponse
    // A status that hasn't loaded yet (null) counts as inactive.
    val active = status?.active == true
    // Both error arguments come from the same state.error, cast to different subtypes, so at most
    // one of them is non-null at a time.
    CardDialog(
        insufficient = (state.error as? DownloadCardUiError.InsufficientBalance)?.message,
        error = (state.error as? DownloadCardUiError.General)?.message,
        success = if (state.showSuccess) {
            { Column { downloadSuccessTitle(); downloadSuccessMessage() } }
        } else null,
        activatable = !active && !state.isLoading && !state.isActivating,
        price = status?.priceUsdt,
        onActivate = viewModel::activateCard,
        onClearError = viewModel::clearError,
        onDismiss = {
            viewModel.clearError()
            viewModel.dismissSuccessConfirmation()
            onDismiss()
        },
        onGoToWallet = onGoToWallet,
        title = {
            Column {
                // The badge sits above the title text in the dialog's title slot.
                downloadBadge()
                // The title switches between the active and the not-yet-active wording based on
                // the status.
                Text(stringResource(if (active) R.string.download_card_active_title else R.string.download_card_title), color = Color.White)
            }
        },
    ) {
        // The "active until" line is built only when the card is active; otherwise listOfNotNull
        // drops it. A null expiresAt still adds the line, with an empty date.
        cardText(
            listOfNotNull(
                stringResource(R.string.download_card_desc),
                status?.takeIf { active }?.let { stringResource(R.string.download_card_active_until, day(it.expiresAt)) }
            ),
            listOf(
                R.string.download_card_feature1_title to R.string.download_card_feature1_desc,
                R.string.download_card_feature2_title to R.string.download_card_feature2_desc,
                R.string.download_card_feature3_title to R.string.download_card_feature3_desc,
            )
        )
    }
}

/** The media card, which opens photo and video posts: its status (posts left, next refresh) and its activation. */
@Composable
internal fun MediaCardDialog(viewModel: MediaCardViewModel, onDismiss: () -> Unit, onGoToWallet: () -> Unit) {
    // This follows the same state-to-dialog mapping as DownloadCardDialog, but the media card's
    // state exposes status and showSuccessConfirmation.
    val state by viewModel.uiState.collectAsState()
    val status = state.status
    val active = status?.active == true
    CardDialog(
        insufficient = (state.error as? MediaCardUiError.InsufficientBalance)?.message,
        error = (state.error as? MediaCardUiError.General)?.message,
        success = if (state.showSuccessConfirmation) {
            {
                // The media card's success content, a bold title over a secondary-colored message,
                // is passed as CardDialog's success composable and so fills its title slot.
                Column {
                    Text(stringResource(R.string.media_card_success_title), color = Color.White, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.media_card_success_msg), color = textSecondary)
                }
            }
        } else null,
        activatable = !active && !state.isLoading && !state.isActivating,
        price = status?.priceUsdt,
        onActivate = viewModel::activateCard,
        onClearError = viewModel::clearError,
        onDismiss = {
            viewModel.clearError()
            viewModel.dismissSuccessConfirmation()
            onDismiss()
        },
        onGoToWallet = onGoToWallet,
        title = {
            Text(stringResource(if (active) R.string.media_card_active_title else R.string.media_card_locked_title), color = Color.White, fontWeight = FontWeight.Bold)
        },
    ) {
        // An active card shows its usage lines; a locked card shows only the explanatory feature
        // pairs.
        if (active) {
            // A missing posts count is treated as 0. For example, left = 3 picks the active
            // description and the plural form for 3, while left = 0 picks the depleted description
            // and the plural form for 0.
            val left = status?.postsRemaining ?: 0
            cardText(
                listOfNotNull(
                    stringResource(if (left > 0) R.string.media_card_active_desc else R.string.media_card_depleted_desc),
                    pluralStringResource(R.plurals.media_card_posts_remaining, left, left),
                    status?.nextRefreshAt?.let { stringResource(R.string.media_card_refreshes_on, day(it)) }
                )
            )
        } else {
            // A locked card shows no plain lines, only five title/description pairs that explain
            // the card before it is bought.
            cardText(
                emptyList(),
                listOf(
                    R.string.media_card_locked_what_title to R.string.media_card_locked_what_desc,
                    R.string.media_card_locked_how_title to R.string.media_card_locked_how_desc,
                    R.string.media_card_locked_limit_title to R.string.media_card_locked_limit_desc,
                    R.string.media_card_locked_renewal_title to R.string.media_card_locked_renewal_desc,
                    R.string.media_card_locked_value_title to R.string.media_card_locked_value_desc,
                )
            )
        }
    }
}
