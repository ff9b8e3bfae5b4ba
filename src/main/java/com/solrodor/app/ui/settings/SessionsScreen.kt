/*
 * Renders the view model's session state as a loading line, an error message or a list of session
 * rows. The screen only collects `uiState` and keeps no state of its own. In the Success case each
 * row's logout button calls `revokeSession` with that row's `sessionId`, and a trailing button
 * calls `revokeAllOtherSessions`. How the list changes after either call depends entirely on the
 * next state the view model emits.
 */
package com.solrodor.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.SessionDto
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.Shapes
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.viewmodel.SessionsUiState
import com.solrodor.app.viewmodel.SessionsViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The account's signed-in devices: each can be logged out, except this one, which is marked; one
 * button logs out all the others.
 */
@Composable
fun SessionsScreen(viewModel: SessionsViewModel, onBack: () -> Unit) {
    // `collectAsState` recomposes this screen each time the view model emits a new
    // `SessionsUiState`.
    val uiState by viewModel.uiState.collectAsState()
    MirrorScaffold(
        topBar = { MirrorTopBar(title = stringResource(R.string.settings_active_sessions), onBack = onBack) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Binding `uiState` to a local `state` is what allows the smart casts to `Error` and
            // `Success` below, because a delegated property cannot be smart-cast.
            when (val state = uiState) {
                SessionsUiState.Loading -> LoadingDotsLine(color = MirrorPrimary)
                is SessionsUiState.Error -> Text(state.message, color = TextSecondary, modifier = Modifier.padding(24.dp))
                is SessionsUiState.Success -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // This empty box is 12.dp tall, and `spacedBy` adds 8.dp after it, so the
                    // first row starts 20.dp below the top of the list.
                    item { Box(Modifier.padding(top = 12.dp)) }
                    // Keying rows by `sessionId` keeps each row's identity when a revoked session
                    // drops out of the list; a lazy list rejects duplicate keys, so two sessions
                    // sharing an id would fail here.
                    items(state.sessions, key = { it.sessionId }) { session ->
                        SessionRow(session, onLogOut = { viewModel.revokeSession(session.sessionId) })
                    }
                    // The button appears only if at least one session is not the current one. An
                    // empty list, or a list holding only this device, shows no button.
                    if (state.sessions.any { !it.current }) {
                        item {
                            // The red container at 0.7 alpha sets this action apart from the
                            // primary-colored buttons elsewhere.
                            Button(
                                onClick = { viewModel.revokeAllOtherSessions() },
                                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.7f)),
                                shape = Shapes.medium,
                                content = SessionsScreenSingletons.logOutOtherDevicesText,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one session as a rounded Gunmetal card, with its text on the left and either a label or a
 * logout button on the right.
 */
@Composable
private fun SessionRow(session: SessionDto, onLogOut: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Gunmetal, Shapes.medium).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width that the trailing label or icon does not
        // take.
        Column(modifier = Modifier.weight(1f)) {
            // The title falls back from platform to deviceId to sessionId; for example, a session
            // with no platform and deviceId "abc" shows "abc".
            Text(session.platform ?: session.deviceId ?: session.sessionId, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            session.lastActiveAt?.let {
                // `lastActiveAt` is read as epoch milliseconds and formatted in the device's
                // locale and time zone as abbreviated month, day and 24-hour time, with no year.
                Text(SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault()).format(Date(it)), color = TextSecondary, fontSize = 13.sp)
            }
        }
        // The current session gets a label instead of a logout button, so this device cannot
        // revoke itself from this row.
        if (session.current) {
            SessionsScreenSingletons.thisDeviceLabel()
        } else {
            // `onLogOut` already holds this row's `sessionId`, captured by the caller's lambda.
            IconButton(onClick = onLogOut, content = SessionsScreenSingletons.logoutIcon)
        }
    }
}
