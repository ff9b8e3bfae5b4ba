/*
 * Shows a premium icon that opens an info dialog on tap. Each badge keeps its own open flag, so
 * several badges on a screen open independently. Tapping outside the dialog or on its confirm
 * button sets the flag back to false.
 */
package com.solrodor.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary

/** A badge icon that explains itself: a tap shows [title] and [subtitle]. */
@Composable
fun PremiumInfoBadge(title: String, subtitle: String) {
    var showInfo by remember { mutableStateOf(false) }
    IconButton(onClick = { showInfo = true }) {
        // The content description reuses title, so screen readers announce the same heading the
        // dialog shows.
        Icon(Icons.Default.WorkspacePremium, contentDescription = title, tint = MirrorPrimary)
    }
    if (showInfo) {
        AlertDialog(
            onDismissRequest = { showInfo = false },
            confirmButton = { TextButton(onClick = { showInfo = false }) { Text(stringResource(R.string.info_badge_got_it)) } },
            title = { Text(title) },
            text = { Text(subtitle) },
            containerColor = Gunmetal,
        )
    }
}
