/*
 * Shows a form for editing the signed-in user's username, bio, gender and birthday. It fetches the
 * profile once through the AuthViewModel, keeping two copies of each field: the loaded baseline
 * and the value being edited. Each recomposition compares the pairs to decide what changed. On
 * save, only changed fields go to the view model as non-null values. Username and gender edits can
 * be locked by server-side limits, and username edits are checked through the view model's
 * username-check state. The screen closes itself once the update reports success, and a platform
 * date picker fills the birthday as a year-month-day string together with a computed age.
 */
package com.solrodor.app.ui.profile

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.CheckUsernameState
import com.solrodor.app.data.models.LimitInfo
import com.solrodor.app.data.models.UpdateProfileState
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorTertiary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.AuthViewModel
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(
    viewModel: AuthViewModel,
    initialUsername: String,
    initialBio: String,
    initialGender: String,
    initialBirthday: String,
    initialAvatarUrl: String?,
    onBack: () -> Unit
) {
    // Baseline values the edits are compared against; they start as the passed-in arguments and
    // are replaced by the fetched profile.
    val baseUsername = remember { mutableStateOf(initialUsername) }
    val baseBio = remember { mutableStateOf(initialBio) }
    val baseGender = remember { mutableStateOf(initialGender) }
    val baseBirthday = remember { mutableStateOf(initialBirthday) }
    // Stays false until the fetch below finishes, so every changed flag is false and saving is
    // disabled during loading.
    val isProfileLoaded = remember { mutableStateOf(false) }

    val username = remember { mutableStateOf(initialUsername) }
    val bio = remember { mutableStateOf(initialBio) }
    val gender = remember { mutableStateOf(initialGender) }
    val birthday = remember { mutableStateOf(initialBirthday) }
    // The user's own avatar URL; the Google picture below is used as a fallback when this one is
    // null or empty.
    val avatarUrl = remember { mutableStateOf<String?>(initialAvatarUrl) }
    val googleAvatarUrl = remember { mutableStateOf<String?>(null) }
    // Per-field edit limits from the profile; null means no limit info, which never counts as
    // reached.
    val usernameLimit = remember { mutableStateOf<LimitInfo?>(null) }
    val genderLimit = remember { mutableStateOf<LimitInfo?>(null) }
    
    // Set only by the date picker callback when the chosen age is under 13; while non-null it
    // disables saving.
    val birthdayError = remember { mutableStateOf<String?>(null) }
    
    // Both states live in the view model, so values from earlier checks or updates are what the
    // screen first sees.
    val checkUsernameState by viewModel.checkUsernameState.collectAsState()
    val updateProfileState by viewModel.updateProfileState.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so the fetch runs once when the screen enters composition. If getProfile
    // throws, the passed-in arguments remain both baseline and edit values, and the load flag is
    // still set so editing can proceed.
    LaunchedEffect(Unit) {
        try {
            val profile = viewModel.getProfile()
            // Null profile fields become empty strings so string comparisons against the edit
            // values stay simple.
            baseUsername.value = profile.username ?: ""
            baseBio.value = profile.bio ?: ""
            baseGender.value = profile.gender ?: ""
            baseBirthday.value = profile.birthday ?: ""
            
            // Edit values are reset to the new baseline, so any typing done before the fetch
            // finished is overwritten.
            username.value = baseUsername.value
            bio.value = baseBio.value
            gender.value = baseGender.value
            birthday.value = baseBirthday.value
            avatarUrl.value = profile.avatarUrl
            googleAvatarUrl.value = profile.googleProfilePictureUrl
            usernameLimit.value = profile.limits?.username
            genderLimit.value = profile.limits?.gender
        } catch (_: Exception) {
        }
        // Set outside the try so a failed fetch still unlocks change detection.
        isProfileLoaded.value = true
    }

    // Re-runs each time the update state changes; only a Success value leaves the screen.
    LaunchedEffect(updateProfileState) {
        if (updateProfileState is UpdateProfileState.Success) {
            onBack()
        }
    }

    // A field counts as changed only after loading and only while it differs from its baseline;
    // typing a name back to its loaded value makes it unchanged again.
    val usernameChanged = isProfileLoaded.value && username.value != baseUsername.value
    val bioChanged = isProfileLoaded.value && bio.value != baseBio.value
    val genderChanged = isProfileLoaded.value && gender.value != baseGender.value
    val birthdayChanged = isProfileLoaded.value && birthday.value != baseBirthday.value
    val hasChanges = usernameChanged || bioChanged || genderChanged || birthdayChanged

    // The limit is reached only when remaining is exactly 0; a null limit yields null == 0, which
    // is false.
    val usernameLimitReached = usernameLimit.value?.remaining == 0
    val genderLimitReached = genderLimit.value?.remaining == 0

    // Save sends only changed fields, with null for the rest. It is enabled only when no update is
    // loading, something changed, there is no birthday error, and any changed username has at
    // least 3 characters with an Available check result.
    MirrorScaffold(
        topBar = {
            MirrorTopBar(
                title = stringResource(R.string.edit_profile_title),
                canGoBack = true,
                onBack = onBack,
                actions = {
                    TextButton(
                        onClick = {
                            viewModel.updateProfile(
                                username = if (usernameChanged) username.value else null,
                                bio = if (bioChanged) bio.value else null,
                                gender = if (genderChanged) gender.value else null,
                                birthday = if (birthdayChanged) birthday.value else null
                            )
                        },
                        enabled = updateProfileState !is UpdateProfileState.Loading && 
                                  hasChanges &&
                                  birthdayError.value == null && (
                                      !usernameChanged || (username.value.length >= 3 && checkUsernameState is CheckUsernameState.Available)
                                  )
                    ) {
                        // While the update is in flight the button shows a spinner in place of its
                        // label.
                        if (updateProfileState is UpdateProfileState.Loading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = MirrorPrimary,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(stringResource(R.string.edit_profile_save), color = MirrorPrimary, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Tapping opens the image full screen, preferring the own avatar unless it is null or
            // empty, then the Google picture. Nothing opens when the resolved URL is null or
            // empty.
            MirrorAvatar(
                url = avatarUrl.value,
                googleProfilePictureUrl = googleAvatarUrl.value,
                size = 120.dp,
                onClick = {
                    val rawUrl = avatarUrl.value?.takeIf { it.isNotEmpty() } ?: googleAvatarUrl.value
                    val fullUrl = ImageUtils.getFullUrl(rawUrl)
                    if (!fullUrl.isNullOrEmpty()) {
                        val intent = Intent(context, PhotoViewerActivity::class.java)
                        // The viewer receives the HD form of the resolved URL under the
                        // "image_url" extra.
                        val hdUrl = ImageUtils.getHdUrl(fullUrl)
                        intent.putExtra("image_url", hdUrl)
                        context.startActivity(intent)
                    }
                }
            )
            
            Text(
                text = stringResource(R.string.edit_profile_avatar_sync_hint),
                fontSize = 11.sp,
                color = TextSecondary,
                modifier = Modifier.padding(top = 12.dp)
            )

            Spacer(modifier = Modifier.height(32.dp))

            // When the username limit is reached the field is disabled, and onValueChange also
            // ignores input as a second guard.
            OutlinedTextField(
                value = username.value,
                onValueChange = { 
                    if (!usernameLimitReached) {
                        username.value = it
                        // A check is requested only for names of 3 or more characters that differ
                        // from the baseline; shorter names are stored without any check, and save
                        // stays disabled for them.
                        if (it.length >= 3 && it != baseUsername.value) {
                            viewModel.checkUsername(it)
                        }
                    }
                },
                label = { Text(stringResource(R.string.edit_profile_username_label)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !usernameLimitReached,
                trailingIcon = {
                    if (usernameChanged) {
                        // The status icon appears only for a changed username; Idle or any other
                        // state shows nothing.
                        when (checkUsernameState) {
                            is CheckUsernameState.Available -> Icon(Icons.Default.CheckCircle, contentDescription = stringResource(R.string.edit_profile_username_available), tint = Color.Green)
                            is CheckUsernameState.Taken -> Icon(Icons.Default.Error, contentDescription = stringResource(R.string.edit_profile_username_taken), tint = Color.Red)
                            is CheckUsernameState.Loading -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            else -> {}
                        }
                    }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = TextSecondary,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary,
                    disabledBorderColor = Gunmetal
                )
            )
            if (usernameLimitReached) {
                // A positive reset time is shown as a medium date in the default locale; zero,
                // negative or missing values insert an empty string into the message.
                val dateStr = usernameLimit.value?.resetsAt?.let { millis ->
                    if (millis > 0) DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis)) else ""
                } ?: ""
                Text(
                    text = stringResource(R.string.profile_username_limit, dateStr),
                    modifier = Modifier.align(Alignment.Start).padding(start = 8.dp, top = 4.dp),
                    color = Color.Red,
                    fontSize = 11.sp
                )
            } else if (usernameChanged && checkUsernameState is CheckUsernameState.Taken) {
                Text(
                    text = stringResource(R.string.edit_profile_username_taken_error),
                    modifier = Modifier.align(Alignment.Start).padding(start = 8.dp, top = 4.dp),
                    color = Color.Red,
                    fontSize = 11.sp
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The bio cap counts Unicode code points rather than UTF-16 units: "hi😀" has length 4
            // but counts as 3 toward the 200.
            val maxBioLength = 200
            val currentLength = bio.value.codePointCount(0, bio.value.length)
            
            OutlinedTextField(
                value = bio.value,
                onValueChange = { newValue ->
                    // Limit total length
                    if (newValue.codePointCount(0, newValue.length) <= maxBioLength) {
                        // An edit that would exceed 200 code points is dropped whole, so a paste
                        // that would reach 201 leaves the bio unchanged rather than truncating it.
                        bio.value = newValue
                    }
                },
                label = { Text(stringResource(R.string.edit_profile_bio_label)) },
                modifier = Modifier.fillMaxWidth().height(120.dp),
                enabled = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary
                )
            )
            
            Text(
                text = "$currentLength/$maxBioLength",
                fontSize = 11.sp,
                color = TextSecondary,
                modifier = Modifier.align(Alignment.End).padding(top = 4.dp, end = 4.dp)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Open state of the gender menu, remembered locally and reset whenever this part of
            // the screen leaves composition.
            var genderMenuExpanded by remember { mutableStateOf(false) }
            // Pairs of stored key and localized label; the key is what goes into gender and is
            // sent on save.
            val genders = listOf(
                "Male" to stringResource(R.string.gender_male),
                "Female" to stringResource(R.string.gender_female),
                "Alien" to stringResource(R.string.gender_alien)
            )
            
            // Matches the stored value case-insensitively, so "male" shows the Male label. An
            // unknown value is shown as is, and an empty one shows empty.
            val selectedLabel = genders.find { it.first.equals(gender.value, ignoreCase = true) }?.second ?: gender.value

            // Both the box and the menu gate expansion on the limit, so a locked gender can never
            // open the menu.
            ExposedDropdownMenuBox(
                expanded = genderMenuExpanded && !genderLimitReached,
                onExpandedChange = { if(!genderLimitReached) genderMenuExpanded = !genderMenuExpanded },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Read-only with a no-op onValueChange, so the menu items are the only way to set
                // gender; menuAnchor positions the menu under this field.
                OutlinedTextField(
                    value = selectedLabel,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.edit_profile_gender_label)) },
                    trailingIcon = { if (!genderLimitReached) ExposedDropdownMenuDefaults.TrailingIcon(expanded = genderMenuExpanded) },
                    modifier = Modifier.fillMaxWidth().menuAnchor(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        disabledTextColor = TextSecondary,
                        focusedBorderColor = MirrorPrimary,
                        unfocusedBorderColor = MirrorTertiary,
                        disabledBorderColor = Gunmetal
                    ),
                    enabled = !genderLimitReached,
                )
                ExposedDropdownMenu(
                    expanded = genderMenuExpanded && !genderLimitReached,
                    onDismissRequest = { genderMenuExpanded = false },
                    modifier = Modifier.background(Gunmetal)
                ) {
                    // Choosing the baseline value again clears genderChanged, since change is a
                    // plain comparison.
                    genders.forEach { (key, value) ->
                        DropdownMenuItem(
                            text = { Text(value, color = Color.White) },
                            onClick = {
                                gender.value = key
                                genderMenuExpanded = false
                            }
                        )
                    }
                }
            }
            if (genderLimitReached) {
                // Same date rule as the username limit: only a positive reset time is formatted.
                val dateStr = genderLimit.value?.resetsAt?.let { millis ->
                    if (millis > 0) DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis)) else ""
                } ?: ""
                Text(
                    text = stringResource(R.string.profile_gender_limit, dateStr),
                    modifier = Modifier.align(Alignment.Start).padding(start = 8.dp, top = 4.dp),
                    color = Color.Red,
                    fontSize = 11.sp
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The field is disabled and read-only, so the picker opened from the trailing icon is
            // the only way to change the birthday.
            OutlinedTextField(
                value = birthday.value,
                onValueChange = { },
                readOnly = true,
                label = { Text(stringResource(R.string.edit_profile_birthday_label)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                trailingIcon = {
                    IconButton(onClick = {
                        showDatePickerDialog(context, birthday.value) { selectedDate, age ->
                            if (age < 13) {
                                // The message gets 13 filled into its placeholder; the chosen date
                                // is still stored below so the field shows it while saving is
                                // blocked.
                                birthdayError.value = context.getString(R.string.profile_birthday_too_young, 13)
                            } else {
                                birthdayError.value = null
                            }
                            // Runs after the error is updated, so both changes land in the same
                            // recomposition.
                            birthday.value = selectedDate
                        }
                    }) {
                        Icon(Icons.Default.DateRange, contentDescription = "Select date")
                    }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary
                )
            )
            // Cleared as soon as a date giving age 13 or more is picked.
            if (birthdayError.value != null) {
                Text(
                    text = birthdayError.value!!,
                    modifier = Modifier.align(Alignment.Start).padding(start = 8.dp, top = 4.dp),
                    color = Color.Red,
                    fontSize = 11.sp
                )
            }

            // The view model's error message is shown below the form; a later Loading or Success
            // replaces it.
            if (updateProfileState is UpdateProfileState.Error) {
                Text(
                    text = (updateProfileState as UpdateProfileState.Error).message,
                    color = Color.Red,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
        }
    }
}

// Helper function to show DatePickerDialog and calculate age
fun showDatePickerDialog(
    context: Context,
    initialDateStr: String,
    onDateSelected: (String, Int) -> Unit
) {
    // Starts at the current date; if the initial string cannot be used, the picker opens on today.
    val calendar = Calendar.getInstance()
    if (initialDateStr.contains("-")) {
        try {
            // A stored "1999-07-04" sets year 1999, month index 6 and day 4, since Calendar months
            // are zero-based.
            val parts = initialDateStr.split("-")
            if (parts.size == 3) {
                calendar.set(Calendar.YEAR, parts[0].toInt())
                calendar.set(Calendar.MONTH, parts[1].toInt() - 1)
                // If a later part fails to parse, the fields already set stay: "1999-07-xx" keeps
                // year 1999 and month July with today's day.
                calendar.set(Calendar.DAY_OF_MONTH, parts[2].toInt())
            }
        } catch (e: Exception) {}
    }

    // Wraps the context in the app's date picker style so the dialog uses that theme instead of
    // the activity's.
    val themedContext = ContextThemeWrapper(context, R.style.MirrorDatePickerTheme)
    
    // The callback receives a zero-based month from the dialog; the initial date comes from the
    // calendar built above.
    val dialog = DatePickerDialog(
        themedContext,
        { _, year, month, dayOfMonth ->
            val selectedCalendar = Calendar.getInstance().apply {
                set(year, month, dayOfMonth)
            }
            // A fresh instance taken when the user confirms, so age is measured against the moment
            // of selection.
            val today = Calendar.getInstance()
            
            // Age is the difference in years, minus one when today's month and day fall before the
            // birth month and day. Born in October 2000 with today in May 2013 gives 13 - 1
            // = 12.
            var age = today.get(Calendar.YEAR) - year
            if (today.get(Calendar.MONTH) < month ||
                (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
                age--
            }
            
            // Month is shifted back to one-based and padded: year 2000, month index 9, day 5 gives
            // "2000-10-05", the same shape the parser above reads.
            val formattedDate = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth)
            onDateSelected(formattedDate, age)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )
    
    // The dialog buttons exist only once it is shown, so their text color is set in the show
    // listener; getButton may return null, hence the safe calls.
    dialog.setOnShowListener {
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)?.setTextColor(android.graphics.Color.parseColor("#2A85FF"))
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)?.setTextColor(android.graphics.Color.parseColor("#2A85FF"))
    }
    
    dialog.show()
}
