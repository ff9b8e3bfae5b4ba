/*
 * Shows an alert dialog with one text field seeded from initialText. Save hands the trimmed text
 * to onConfirm, while Cancel and outside dismissal call onDismiss. Neither button hides the dialog
 * itself, so the caller decides when to stop showing it.
 */
package com.solrodor.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal

/**
 * Edits a post's text. A post with media may be left without text; a text post may not.
 */
@Composable
fun PostEditDialog(
    initialText: String,
    hasMedia: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Keyed on initialText, so a new initial text replaces whatever the user typed; otherwise
    // edits survive recomposition.
    var text by remember(initialText) { mutableStateOf(initialText) }
    // Save sends the text trimmed ("  hi " becomes "hi"). A media post may therefore confirm an
    // empty string.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.home_edit_post_title)) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth()) },
        confirmButton = {
            TextButton(onClick = { onConfirm(text.trim()) }, enabled = hasMedia || text.isNotBlank()) {
                Text(stringResource(R.string.home_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.home_cancel)) } },
        containerColor = Gunmetal,
    )
}
