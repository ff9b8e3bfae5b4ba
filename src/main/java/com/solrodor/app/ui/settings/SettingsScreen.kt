/*
 * Renders the account settings screen: privacy and notification toggles, legal and support links,
 * an update check, language choice, active sessions, logout and account deletion. SettingsScreen
 * reads LiveData and a Flow from SettingsViewModel, sends each toggle to viewModel.updateSetting
 * and each pull-to-refresh to viewModel.refresh, and hands navigation and the final logout and
 * delete actions to lambdas from the caller. Which dialog or sheet is open is held in remembered
 * booleans on the screen, not in the view model. SettingsSwitchRow and SettingsTextRow are
 * stateless row builders that only report clicks back. Errors from the view model appear in a
 * snackbar and are cleared once shown.
 */
package com.solrodor.app.ui.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.Cake
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.DoNotDisturbOn
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solrodor.app.R
import com.solrodor.app.ui.components.LoadingDotsLine
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorPrimaryBlue
import com.solrodor.app.ui.theme.MirrorBorder
import com.solrodor.app.ui.theme.Shapes
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.mirrorError
import com.solrodor.app.utils.WebLinks
import com.solrodor.app.viewmodel.SettingsViewModel

/**
 * Stateless with respect to navigation: it never navigates itself but calls onBack,
 * onActiveSessions, onLogout or onDeleteAccount, and logout and delete only fire after their
 * confirmation dialogs. The experimental opt-in is needed for the Material 3 pull-to-refresh API
 * used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    onActiveSessions: () -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit
) {
    // Stays null until the view model first publishes settings, and the toggle rows further down
    // are only composed once it is non-null.
    val settings by viewModel.settings.observeAsState()
    val isLoading by viewModel.loading.observeAsState(false)
    val isRefreshing by viewModel.isRefreshing.observeAsState(false)
    // walletBalance is a Flow, not LiveData, so an initial value is required; 0.0 is used until
    // the first emission, which also keeps the balance warning in the delete dialog hidden until
    // then.
    val walletBalance by viewModel.walletBalance.collectAsState(0.0)
    val error by viewModel.error.observeAsState()
    // Obtained from the nearest ViewModelStoreOwner even when the update sheet is never opened, so
    // its state outlives closing and reopening the sheet.
    val updateViewModel: UpdateCheckViewModel = viewModel()
    
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the error value, so the effect restarts each time a new message arrives and is
    // cancelled if the value changes mid-display.
    LaunchedEffect(error) {
        error?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the clearing
            // below runs only after the message has been shown.
            snackbarHostState.showSnackbar(it)
            // Resetting to null lets the same message trigger a snackbar again later, because the
            // key has to change from null back to the text; the restart with null then does
            // nothing.
            viewModel.error.value = null
        }
    }
    
    // Each dialog flag is plain composition state; it survives recomposition but not leaving the
    // screen, and nothing here resets one flag when another is set.
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    var showUpdateSheet by remember { mutableStateOf(false) }
    
    // Lives at screen level rather than inside the delete dialog, so whatever was typed stays in
    // place while this screen remains composed, including across closing and reopening the dialog.
    var confirmText by remember { mutableStateOf("") }
    val context = LocalContext.current
    
    // Confirming closes the dialog before calling onLogout, so the dialog is not left on screen if
    // the caller navigates away.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    onLogout()
                }) { Text(stringResource(R.string.settings_logout_button)) }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) { 
                    Text(stringResource(R.string.settings_cancel)) 
                }
            },
            title = { Text(stringResource(R.string.settings_logout_title)) },
            text = { Text(stringResource(R.string.settings_logout_confirm_text), color = TextSecondary) },
            containerColor = Gunmetal,
            shape = Shapes.medium
        )
    }
    
    // The confirm button works only when the typed text equals "DELETE" exactly, case and spacing
    // included; "delete" or "DELETE " leave it disabled.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (confirmText == "DELETE") {
                            // Closing first, then invoking the caller, mirrors the logout dialog;
                            // the check above repeats the enabled condition so the click path
                            // cannot run with other text.
                            showDeleteDialog = false
                            onDeleteAccount()
                        }
                    },
                    enabled = confirmText == "DELETE"
                ) { Text(stringResource(R.string.settings_delete_account_button)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { 
                    Text(stringResource(R.string.settings_cancel)) 
                }
            },
            title = { Text(stringResource(R.string.settings_delete_account_title)) },
            text = {
                Column {
                    // The warning appears only for a positive balance; zero or a negative value
                    // shows just the confirmation text.
                    if (walletBalance > 0) {
                        // Locale.US forces a dot separator and two decimals whatever the device
                        // locale, for example 12.5 becomes "12.50" and 3.456 becomes "3.46".
                        val balanceStr = String.format(java.util.Locale.US, "%.2f", walletBalance)
                        Text(
                            text = stringResource(R.string.delete_account_balance_warning, balanceStr),
                            color = Color.Red,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(bottom = 12.dp)
                        )
                    }
                    Text(text = stringResource(R.string.settings_delete_account_confirm_text), color = TextSecondary)
                    Spacer(Modifier.height(16.dp))
                    // The field label is the literal word to type, not a string resource, so it
                    // matches the hard-coded comparison used by the confirm button.
                    OutlinedTextField(
                        value = confirmText,
                        onValueChange = { confirmText = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("DELETE") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = MirrorPrimary,
                            unfocusedBorderColor = Gunmetal
                        )
                    )
                }
            },
            containerColor = Gunmetal,
            shape = Shapes.medium
        )
    }

    // This dialog has an empty confirmButton: picking a row applies the language and closes it,
    // and dismissing is only by tapping outside or back.
    if (showLanguageDialog) {
        val languages = WebLinks.SUPPORTED_LANGUAGES
        AlertDialog(
            onDismissRequest = { showLanguageDialog = false },
            confirmButton = {},
            title = { Text(stringResource(R.string.settings_language)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Each entry destructures into a BCP 47 language tag and the label shown; the
                    // list scrolls because it sits in a verticalScroll column.
                    languages.forEach { (tag, label) ->
                        TextButton(
                            onClick = {
                                AppCompatDelegate.setApplicationLocales(
                                    LocaleListCompat.forLanguageTags(tag)
                                )
                                showLanguageDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(label, color = Color.White)
                        }
                    }
                }
            },
            containerColor = Gunmetal,
            shape = Shapes.medium
        )
    }

        // Children are drawn in order, so the update sheet, snackbar and loading overlay are
        // layered above the scaffold, with the loading overlay last and on top.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            MirrorScaffold(
                topBar = {
                    MirrorTopBar(
                        title = stringResource(R.string.settings_title),
                        showBack = true,
                        onBack = onBack
                    )
                },
                content = { innerPadding ->
                    val pullRefreshState = rememberPullToRefreshState()
                    
                    PullToRefreshBox(
                        isRefreshing = isRefreshing,
                        onRefresh = { viewModel.refresh(true) },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        state = pullRefreshState,
                        indicator = {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .height(40.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // The indicator is shown while refreshing or as soon as the user
                                // starts pulling; at rest with a fraction of 0 nothing is drawn.
                                if (isRefreshing || pullRefreshState.distanceFraction > 0f) {
                                    LoadingDotsLine(
                                        color = MirrorPrimary,
                                        modifier = Modifier
                                            .graphicsLayer {
                                                // During a refresh no transform is set, so the dots
                                                // show at full size and opacity; only while pulling
                                                // do they fade and grow with the drag.
                                                if (!isRefreshing) {
                                                    // distanceFraction can exceed 1 past the refresh
                                                    // threshold, so it is clamped: at 0.3 alpha is 0.3
                                                    // and scale floors at 0.5, at 0.8 both are 0.8, at
                                                    // 1.4 both are 1.
                                                    val scale = pullRefreshState.distanceFraction.coerceIn(0f, 1f)
                                                    alpha = scale
                                                    scaleX = scale.coerceIn(0.5f, 1f)
                                                    scaleY = scaleX
                                                }
                                            }
                                    )
                                }
                            }
                        }
                    ) {
                        // The content is moved down rather than resized, leaving a 40 dp band for
                        // the indicator that matches the indicator Box height.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer {
                                    // While refreshing, the offset holds at 40 dp; while pulling
                                    // it follows the drag, e.g. a fraction of 0.5 gives 20 dp and
                                    // 1.5 is capped at 40 dp.
                                    translationY = if (isRefreshing) {
                                        40.dp.toPx()
                                    } else {
                                        (pullRefreshState.distanceFraction * 40.dp.toPx()).coerceAtMost(40.dp.toPx())
                                    }
                                }
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Section: Privacy & Visibility
                            Text(
                                text = stringResource(R.string.settings_section_privacy),
                                color = MirrorPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 2.sp,
                                modifier = Modifier.padding(bottom = 6.dp)
                            )
                            
                            // The section header above always shows, but its switches, the spacer
                            // and the whole notifications section only appear once settings has
                            // loaded.
                            settings?.let { s ->
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_hide_birthday),
                                    icon = Icons.Outlined.Cake,
                                    checked = s.hideBirthday,
                                    onCheckedChange = { viewModel.updateSetting(hideBirthday = it) }
                                )
                                // Each switch shows the value from the current settings object and
                                // sends only its own field to updateSetting; the row changes only
                                // when the view model publishes new settings.
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_hide_gender),
                                    icon = Icons.Outlined.Person,
                                    checked = s.hideGender,
                                    onCheckedChange = { viewModel.updateSetting(hideGender = it) }
                                )
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_hide_friends),
                                    icon = Icons.Outlined.People,
                                    checked = s.hideFriends,
                                    onCheckedChange = { viewModel.updateSetting(hideFriends = it) }
                                )
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_hide_country),
                                    icon = Icons.Outlined.Public,
                                    checked = s.hideCountry,
                                    onCheckedChange = { viewModel.updateSetting(hideCountry = it) }
                                )
                            
                                // This spacer sits inside the null check, so before settings load
                                // the privacy header is followed directly by the spacer at the
                                // About section.
                                Spacer(Modifier.height(20.dp))
                            
                                // Section: Notifications
                                Text(
                                    text = stringResource(R.string.settings_section_notifications),
                                    color = MirrorPrimary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 2.sp,
                                    modifier = Modifier.padding(bottom = 6.dp)
                                )
                            
                                // Push and sound are separate settings fields and are sent
                                // separately; nothing here links the sound switch to the push
                                // switch.
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_push_notifications),
                                    icon = Icons.Outlined.Notifications,
                                    checked = s.pushEnabled,
                                    onCheckedChange = { viewModel.updateSetting(pushEnabled = it) }
                                )
                                SettingsSwitchRow(
                                    label = stringResource(R.string.settings_notification_sounds),
                                    icon = Icons.AutoMirrored.Outlined.VolumeUp,
                                    checked = s.soundEnabled,
                                    onCheckedChange = { viewModel.updateSetting(soundEnabled = it) }
                                )
                            }
                            
                            // From here on, rows do not depend on settings and are shown even
                            // while it is still null.
                            Spacer(Modifier.height(20.dp))

                            // Section: About
                            Text(
                                text = stringResource(R.string.settings_section_about),
                                color = MirrorPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 2.sp,
                                modifier = Modifier.padding(bottom = 6.dp)
                            )

                            // Each link row resolves its URL from the context when tapped and
                            // hands it to WebLinks.openUrl; the screen itself opens nothing.
                            SettingsTextRow(
                                text = stringResource(R.string.settings_terms),
                                startIcon = Icons.Outlined.Description,
                                endIcon = Icons.AutoMirrored.Outlined.OpenInNew,
                                onClick = { WebLinks.openUrl(context, WebLinks.getTermsUrl(context)) }
                            )

                            SettingsTextRow(
                                text = stringResource(R.string.settings_privacy),
                                startIcon = Icons.Outlined.Shield,
                                endIcon = Icons.AutoMirrored.Outlined.OpenInNew,
                                onClick = { WebLinks.openUrl(context, WebLinks.getPrivacyUrl(context)) }
                            )

                            SettingsTextRow(
                                text = stringResource(R.string.settings_support),
                                startIcon = Icons.AutoMirrored.Outlined.HelpOutline,
                                endIcon = Icons.AutoMirrored.Outlined.OpenInNew,
                                onClick = { WebLinks.openUrl(context, WebLinks.getSupportUrl(context)) }
                            )

                            // Read once and kept for as long as this part of the composition
                            // lives, so the version label is not looked up again on every
                            // recomposition.
                            val versionName = remember { WebLinks.getVersionName(context) }
                            // Tapping only sets the flag; the sheet itself is composed outside the
                            // scaffold, further down in the outer Box.
                            SettingsTextRow(
                                text = stringResource(R.string.settings_check_update),
                                startIcon = Icons.Outlined.SystemUpdate,
                                subtitle = stringResource(R.string.settings_version, versionName),
                                endIcon = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                                onClick = { showUpdateSheet = true }
                            )
                            
                            Spacer(Modifier.height(20.dp))
                            
                            // Section: Account & Security
                            Text(
                                text = stringResource(R.string.settings_section_account),
                                color = MirrorPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 2.sp,
                                modifier = Modifier.padding(bottom = 6.dp)
                            )
                            
                            // Opens the language dialog above, where the choice is applied through
                            // AppCompatDelegate.
                            SettingsTextRow(
                                text = stringResource(R.string.settings_language),
                                startIcon = Icons.Outlined.Public,
                                endIcon = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                                onClick = { showLanguageDialog = true }
                            )
                            
                            // Passed straight through, so navigation to the sessions screen is
                            // wholly up to the caller.
                            SettingsTextRow(
                                text = stringResource(R.string.settings_active_sessions),
                                startIcon = Icons.Outlined.Devices,
                                endIcon = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                                onClick = onActiveSessions
                            )
                            
                            // Both destructive rows use the error color and only open a
                            // confirmation dialog; the actions run from the dialogs' confirm
                            // buttons.
                            SettingsTextRow(
                                text = stringResource(R.string.settings_logout_button),
                                startIcon = Icons.AutoMirrored.Outlined.Logout,
                                textColor = mirrorError,
                                iconTint = mirrorError,
                                onClick = { showLogoutDialog = true }
                            )
                            
                            SettingsTextRow(
                                text = stringResource(R.string.settings_delete_account_button),
                                startIcon = Icons.Outlined.DoNotDisturbOn,
                                textColor = mirrorError,
                                iconTint = mirrorError,
                                onClick = { showDeleteDialog = true }
                            )
                        }
                    }
                }
            )

            // Update check bottom sheet
            if (showUpdateSheet) {
                // The shared updateViewModel is passed in, and dismissing only clears the flag, so
                // the sheet leaves the tree on the next recomposition.
                UpdateCheckBottomSheet(
                    viewModel = updateViewModel,
                    onDismiss = { showUpdateSheet = false }
                )
            }

            // Snackbar host
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter)
            )

            // A half-transparent full-screen layer shown while the view model reports loading; it
            // is separate from the pull-to-refresh indicator, which follows isRefreshing.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The same dots component as the pull indicator, here centred and unscaled.
                    LoadingDotsLine(color = MirrorPrimary)
                }
            }
    }
}

/**
 * Tapping anywhere on the row calls onCheckedChange with the negation of the checked value it was
 * given, and the Switch itself calls it with its new value, so both paths send the same value. It
 * holds no state, so it only changes when the caller recomposes it with a new checked value.
 */
@Composable
fun SettingsSwitchRow(
    label: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // A transparent Surface gives the whole row a click target and rounded ripple without drawing
    // a background.
    Surface(
        onClick = { onCheckedChange(!checked) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent
    ) {
        // SpaceBetween together with the weighted inner Row pushes the switch to the far end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
        // weight(1f) gives the icon and label all width left over after the switch, so a long
        // label wraps instead of pushing the switch off screen.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon with no content description; the label text carries the meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = TextSecondary
            )
            Spacer(Modifier.width(14.dp))
            Text(
                text = label,
                color = Color.White,
                fontSize = 16.sp
            )
        }
        // Colors come from the app theme; unchecked uses a border color so the track stays visible
        // against the dark background.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = MirrorPrimaryBlue,
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = TextSecondary,
                uncheckedTrackColor = Gunmetal,
                uncheckedBorderColor = MirrorBorder
            )
        )
    }
}
}

/**
 * A clickable row with a leading icon, a title, an optional subtitle and an optional trailing
 * icon; the text and icon colors default to white and the secondary color, and the destructive
 * rows override both.
 */
@Composable
fun SettingsTextRow(
    text: String,
    startIcon: ImageVector,
    subtitle: String? = null,
    endIcon: ImageVector? = null,
    onClick: () -> Unit,
    textColor: Color = Color.White,
    iconTint: Color = TextSecondary
) {
    // Same transparent Surface as the switch row, so text rows and switch rows share the same
    // shape and press feedback.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent
    ) {
        // Vertical padding is 8 dp here against 6 dp in the switch row, leaving room for the
        // optional subtitle line.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted Row takes the space the trailing icon does not need, keeping that icon
            // at the end.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // iconTint applies only to this leading icon; the trailing icon always uses the
                // secondary color.
                Icon(
                    imageVector = startIcon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = iconTint
                )
                Spacer(Modifier.width(14.dp))
                // Title and subtitle are stacked in a column so the subtitle sits directly under
                // the title.
                Column(verticalArrangement = Arrangement.Center) {
                    Text(
                        text = text,
                        color = textColor,
                        fontSize = 16.sp
                    )
                    // Both null and blank subtitles are skipped, spacer included, so an empty
                    // string gives the same layout as leaving it out; smart casting makes subtitle
                    // non-null inside.
                    if (!subtitle.isNullOrBlank()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = subtitle,
                            color = TextSecondary,
                            fontSize = 13.sp
                        )
                    }
                }
            }
            // With no trailing icon, as on the logout and delete rows, the spacer is left out too
            // and the text block reaches the row's end.
            if (endIcon != null) {
                Spacer(Modifier.width(8.dp))
                // Smaller than the leading icon (18 dp against 22 dp) and at 70 percent opacity,
                // so it reads as a hint rather than a main icon.
                Icon(
                    imageVector = endIcon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = TextSecondary.copy(alpha = 0.7f)
                )
            }
        }
    }
}
