/*
 * Shows the Google sign-in screen and reports the result to the caller. Tapping the continue
 * button shows GoogleAccountChooser, and the chosen token goes to the view model. The view model's
 * authState then drives the screen: Loading swaps the button for a dots line, Error adds a fixed
 * message under it, and Success calls onSignedIn. A language dialog and the terms and privacy
 * links work on their own, through AppCompat locales and WebLinks.
 */
package com.solrodor.app.ui.login

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import com.solrodor.app.R
import com.solrodor.app.auth.AuthState
import com.solrodor.app.auth.FirebaseAuthViewModel
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorLogo
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.Onyx
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.TextTertiary
import com.solrodor.app.utils.WebLinks
import standin.google.GoogleAccountChooser

/**
 * Sign-in with Google: the account chooser's ID token goes to [FirebaseAuthViewModel.signInWithGoogle];
 * once signed in, [onSignedIn] gets whether the account still needs its profile set up.
 */
@Composable
fun LoginScreen(viewModel: FirebaseAuthViewModel, onSignedIn: (isNewUser: Boolean) -> Unit) {
    // authState is the only path from the view model back to this screen; collecting it as state
    // makes each new value recompose the button, the error text and the effect below.
    val authState by viewModel.authState.collectAsState()
    // The chooser is composed only while this is true; it is cleared both on dismiss and on
    // choice, so recomposition never opens it a second time.
    var showChooser by remember { mutableStateOf(false) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    // The context is read here during composition because the click lambdas run outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    // Keyed on authState, so the effect restarts only when a new, unequal state arrives;
    // recomposing with the same Success does not call onSignedIn again, and every other state is
    // ignored.
    LaunchedEffect(authState) {
        (authState as? AuthState.Success)?.let { onSignedIn(it.isNewUser) }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Onyx).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier.align(Alignment.End) overrides the column's centering for this one child,
        // pinning the language button to the right edge.
        TextButton(onClick = { showLanguageDialog = true }, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.settings_language), color = TextSecondary)
        }
        // Together with the matching weighted spacer below, this splits the spare height evenly,
        // so the logo and texts sit centered between the language button and the sign-in area.
        Spacer(Modifier.weight(1f))
        MirrorLogo(Modifier.size(160.dp))
        Text(stringResource(R.string.login_welcome), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(
            stringResource(R.string.login_subhead), color = TextSecondary, fontSize = 15.sp,
            textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp)
        )
        Spacer(Modifier.weight(1f))
        // During Loading the button is replaced, so no second chooser can be opened mid-sign-in;
        // the 56dp height matches the button so the layout does not jump.
        if (authState is AuthState.Loading) {
            LoadingDotsLine(Modifier.height(56.dp), color = MirrorPrimary)
        } else {
            Button(
                onClick = { showChooser = true },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary)
            ) {
                Text(stringResource(R.string.login_continue_google), color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        // The button stays visible beside this text, so the user can simply try again.
        if (authState is AuthState.Error) {
            Text(stringResource(R.string.error_sign_in), color = Color.Red, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
        }
        Text(
            stringResource(R.string.login_footer_terms), color = TextTertiary, fontSize = 12.sp,
            textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp)
        )
        Row {
            // Both links resolve their URL through WebLinks with the captured context at tap time,
            // then open it.
            TextButton(onClick = { WebLinks.openUrl(context, WebLinks.getTermsUrl(context)) }) {
                Text(stringResource(R.string.login_terms_label), color = TextSecondary)
            }
            TextButton(onClick = { WebLinks.openUrl(context, WebLinks.getPrivacyUrl(context)) }) {
                Text(stringResource(R.string.login_privacy_label), color = TextSecondary)
            }
        }
    }

    // Because it is composed after the Column, the chooser draws above the screen; onChosen clears
    // the flag before starting sign-in.
    if (showChooser) {
        GoogleAccountChooser(
            onDismiss = { showChooser = false },
            onChosen = { token -> showChooser = false; viewModel.signInWithGoogle(token) }
        )
    }

    if (showLanguageDialog) {
        // Picking a language applies it to the whole app, as Settings does.
        AlertDialog(
            onDismissRequest = { showLanguageDialog = false },
            confirmButton = {
                TextButton(onClick = { showLanguageDialog = false }, content = LoginScreenSingletons.languageDialogCloseLabel)
            },
            title = LoginScreenSingletons.languageDialogTitle,
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Each entry is a tag and label pair; the tag is parsed by
                    // LocaleListCompat.forLanguageTags, and the label is shown as it stands.
                    WebLinks.SUPPORTED_LANGUAGES.forEach { (tag, label) ->
                        TextButton(
                            onClick = {
                                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
                                showLanguageDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(label, color = Color.White) }
                    }
                }
            },
            containerColor = Gunmetal
        )
    }
}
