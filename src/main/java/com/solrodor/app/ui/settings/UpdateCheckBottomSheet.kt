/*
 * Renders `UpdateCheckViewModel`'s update-check state inside a modal bottom sheet. A
 * `DisposableEffect` ties the start and stop of the check to the sheet's time in composition. The
 * column below then switches on the collected state. Retry buttons call `viewModel.retry()`, the
 * download button opens a URL from `WebLinks`, and every close button calls `onDismiss`. Removing
 * the sheet is left to the caller.
 */
package com.solrodor.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.WebLinks

/**
 * Sheet of the settings' update check. Opening it starts a check; closing it stops the view
 * model's network watch and resets its state, so the next opening checks again.
 */
@Composable
fun UpdateCheckBottomSheet(viewModel: UpdateCheckViewModel, onDismiss: () -> Unit) {
    // Read out here rather than inside the sheet, whose window recomposes with this scope.
    val state = viewModel.uiState.collectAsState().value
    // The context is captured during composition because the download click needs it for both
    // `WebLinks` calls.
    val context = LocalContext.current
    // Keyed on the view model, so recompositions caused by state changes do not restart the check.
    // Only a different view model instance disposes this effect and starts a new one.
    DisposableEffect(viewModel) {
        viewModel.startCheck()
        // Runs when the sheet leaves composition, which happens once the caller stops showing it
        // after `onDismiss`.
        onDispose { viewModel.stopMonitoring() }
    }
    // One color set is shared by every filled button in the sheet.
    val primary = ButtonDefaults.buttonColors(containerColor = MirrorPrimary, contentColor = Color.White)

    // `onDismissRequest` fires when the sheet is swiped down or the scrim is tapped. The sheet
    // stays on screen until the caller drops it from composition.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Gunmetal,
        dragHandle = UpdateCheckBottomSheetSingletons.dragHandle,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Binding to `s` allows the smart casts that expose `latestVersionName`,
            // `releaseNotes` and `installedVersionName`.
            when (val s = state) {
                // Idle is drawn the same as Checking, so the frames before `startCheck` updates
                // the state show the loading line instead of an empty sheet.
                UpdateCheckState.Idle, UpdateCheckState.Checking -> {
                    LoadingDotsLine(color = MirrorPrimary)
                    Text(stringResource(R.string.update_checking), color = TextSecondary, fontSize = 15.sp)
                }
                is UpdateCheckState.UpdateAvailable -> {
                    UpdateSheetTexts(stringResource(R.string.update_available_title), stringResource(R.string.update_available_message))
                    // The latest version name fills the argument of the `settings_version` format
                    // string.
                    Text(stringResource(R.string.settings_version, s.latestVersionName), color = MirrorPrimary, fontSize = 14.sp)
                    // The release-notes text is emitted only when the notes are non-null.
                    s.releaseNotes?.let { Text(it, color = TextSecondary, fontSize = 14.sp) }
                    // Opening the download URL does not dismiss the sheet; only the close button
                    // or a dismiss gesture does.
                    Button(
                        onClick = { WebLinks.openUrl(context, WebLinks.getDownloadUrl(context)) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = primary,
                        content = UpdateCheckBottomSheetSingletons.updateDownloadLabel,
                    )
                    TextButton(onClick = onDismiss, content = UpdateCheckBottomSheetSingletons.updateAvailableCloseLabel)
                }
                is UpdateCheckState.UpToDate -> {
                    UpdateSheetTexts(stringResource(R.string.update_latest_title), stringResource(R.string.update_latest_message))
                    Text(stringResource(R.string.settings_version, s.installedVersionName), color = TextSecondary, fontSize = 14.sp)
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        colors = primary,
                        content = UpdateCheckBottomSheetSingletons.updateCloseLabel,
                    )
                }
                // Offline: the retry button calls `retry()`, and the close button leaves without
                // checking again.
                UpdateCheckState.NoInternet -> {
                    UpdateSheetTexts(stringResource(R.string.update_offline_title), stringResource(R.string.update_offline_message))
                    Button(
                        onClick = { viewModel.retry() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = primary,
                        content = UpdateCheckBottomSheetSingletons.noInternetRetryLabel,
                    )
                    TextButton(onClick = onDismiss, content = UpdateCheckBottomSheetSingletons.noInternetCloseLabel)
                }
                // Unlike the other outcomes, Error shows a single centered message with no title.
                UpdateCheckState.Error -> {
                    Text(stringResource(R.string.update_error_message), color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
                    Button(
                        onClick = { viewModel.retry() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = primary,
                        content = UpdateCheckBottomSheetSingletons.errorRetryLabel,
                    )
                    TextButton(onClick = onDismiss, content = UpdateCheckBottomSheetSingletons.errorCloseLabel)
                }
            }
        }
    }
}

/**
 * Emits its two texts straight into the caller's Column, so they take that column's centering and
 * 12.dp spacing.
 */
@Composable
private fun UpdateSheetTexts(title: String, message: String) {
    Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text(message, color = TextSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
}
