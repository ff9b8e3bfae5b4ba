/*
 * A first-time profile setup form in Compose: it loads the current profile into local fields,
 * checks the username live through AuthViewModel, and submits username, bio, gender and birthday
 * together. On first composition it fetches the profile and, if the loaded username is long
 * enough, starts an availability check. From then on, username edits call checkUsername, and the
 * collected checkUsernameState drives the field icon and whether submit is enabled. Submitting
 * calls updateProfile, and a separate effect watching updateProfileState calls onComplete once
 * that state becomes Success. Form values live only in remembered Compose state until they are
 * submitted.
 */
package com.solrodor.app.ui.profile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.CheckUsernameState
import com.solrodor.app.data.models.UpdateProfileState
import com.solrodor.app.ui.components.MirrorAvatar
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorTertiary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.ui.theme.shapes
import com.solrodor.app.utils.ImageUtils
import com.solrodor.app.viewmodel.AuthViewModel

/**
 * The screen never navigates by itself. The caller decides what happens next through onComplete,
 * which runs after the view model reports a successful update.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetupProfileScreen(
    viewModel: AuthViewModel,
    onComplete: () -> Unit
) {
    // The form fields are remembered Compose state. An empty string means "not chosen yet", and
    // both avatar URLs use null for "none".
    var username by remember { mutableStateOf("") }
    var bio by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    var birthday by remember { mutableStateOf("") }
    var avatarUrl by remember { mutableStateOf<String?>(null) }
    var googleAvatarUrl by remember { mutableStateOf<String?>(null) }
    // This holds only the birthday age error. Besides being displayed, it blocks submission
    // through isAgeValid further down.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    
    // Each emission from these view model flows recomposes the screen, so icons, spinners and the
    // submit gate follow them directly.
    val checkUsernameState by viewModel.checkUsernameState.collectAsState()
    val updateProfileState by viewModel.updateProfileState.collectAsState()
    val context = LocalContext.current
    
    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // Null profile fields are mapped to empty strings so the text fields always get
            // non-null values. If getProfile throws, the catch leaves every field at its empty
            // default.
            val profile = viewModel.getProfile()
            username = profile.username ?: ""
            bio = profile.bio ?: ""
            gender = profile.gender ?: ""
            birthday = profile.birthday ?: ""
            avatarUrl = profile.avatarUrl
            googleAvatarUrl = profile.googleProfilePictureUrl
            
            // The prefilled name is checked right away. Otherwise checkUsernameState would not
            // reach Available until the user edited the field, and submit would stay disabled.
            if (username.length >= 3) {
                viewModel.checkUsername(username)
            }
        } catch (e: Exception) {
            // Profile could not be loaded; the fields stay empty
        }
    }

    // Keyed on the state, so it reruns on each state change and fires onComplete only when the new
    // state is Success.
    LaunchedEffect(updateProfileState) {
        if (updateProfileState is UpdateProfileState.Success) {
            onComplete()
        }
    }

    MirrorScaffold(
        topBar = { Text(stringResource(R.string.setup_profile_title)) }
    ) { padding ->
        var expandedGender by remember { mutableStateOf(false) }

        // Scaffold padding is applied before the 24dp inset, and the column scrolls so the whole
        // form stays reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.setup_profile_subtitle),
                modifier = Modifier.padding(bottom = 32.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // Avatar with sync from Google
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .clip(CircleShape)
                    .background(Gunmetal),
                contentAlignment = Alignment.Center
            ) {
                // The camera placeholder shows only when both the own avatar and the Google avatar
                // are null or empty.
                if (avatarUrl.isNullOrEmpty() && googleAvatarUrl.isNullOrEmpty()) {
                    Icon(
                        Icons.Default.CameraAlt,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = MirrorPrimary
                    )
                } else {
                    // The own avatar wins when it is non-empty, otherwise the Google URL is used.
                    // For example, avatarUrl "" with a Google URL set picks the Google URL. The
                    // derived hdUrl is computed during composition and captured by the click
                    // lambda below.
                    val urlToDisplay = avatarUrl?.takeIf { it.isNotEmpty() } ?: googleAvatarUrl
                    val fullUrl = ImageUtils.getFullUrl(urlToDisplay)
                    val hdUrl = ImageUtils.getHdUrl(fullUrl)

                    // MirrorAvatar gets both raw URLs to display, while a tap opens
                    // PhotoViewerActivity with hdUrl under the "image_url" extra key, which the
                    // viewer must read under the same key.
                    MirrorAvatar(
                        avatarUrl = avatarUrl,
                        googleProfilePictureUrl = googleAvatarUrl,
                        size = 140.dp,
                        onClick = {
                            val intent = Intent(context, PhotoViewerActivity::class.java).apply {
                                putExtra("image_url", hdUrl)
                            }
                            context.startActivity(intent)
                        }
                    )
                }
            }
            
            Text(
                text = stringResource(R.string.setup_profile_avatar_sync_hint),
                modifier = Modifier.padding(top = 8.dp),
                color = TextSecondary,
                fontSize = 12.sp
            )
            
            Spacer(Modifier.height(32.dp))

            // Username
            OutlinedTextField(
                value = username,
                onValueChange = { 
                    username = it
                    if (it.length >= 3) viewModel.checkUsername(it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.profile_username)) },
                trailingIcon = {
                    when (checkUsernameState) {
                        is CheckUsernameState.Available -> Icon(Icons.Default.CheckCircle, contentDescription = stringResource(R.string.edit_profile_username_available), tint = Color.Green)
                        is CheckUsernameState.Taken -> Icon(Icons.Default.Error, contentDescription = stringResource(R.string.edit_profile_username_taken), tint = Color.Red)
                        is CheckUsernameState.Loading -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        else -> {}
                    }
                },
                supportingText = {
                    if (checkUsernameState is CheckUsernameState.Taken) {
                        Text(stringResource(R.string.edit_profile_username_taken_error), color = Color.Red)
                    } else if (username.isNotEmpty() && username.length < 3) {
                        Text(stringResource(R.string.setup_profile_username_min_chars), color = TextSecondary)
                    }
                },
                singleLine = true,
                shape = shapes.medium,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary
                )
            )

            Spacer(Modifier.height(16.dp))

            // Gender Selection
            val genderOptions = listOf(
                "Male" to stringResource(R.string.gender_male),
                "Female" to stringResource(R.string.gender_female),
                "Alien" to stringResource(R.string.gender_alien)
            )
            // The stored gender code is matched to its localized label ignoring case, so "male"
            // shows the gender_male label. A value that matches no option is shown as it is, and
            // an empty value shows an empty field.
            val currentGenderLabel = genderOptions.find { it.first.equals(gender, ignoreCase = true) }?.second ?: gender
            
            ExposedDropdownMenuBox(
                expanded = expandedGender,
                onExpandedChange = { expandedGender = !expandedGender },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The field is read-only, so only the menu items below can change gender.
                // menuAnchor ties the menu's position to this field.
                OutlinedTextField(
                    value = currentGenderLabel,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.profile_gender)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedGender) },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    shape = shapes.medium,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = MirrorPrimary,
                        unfocusedBorderColor = MirrorTertiary
                    )
                )
                ExposedDropdownMenu(
                    expanded = expandedGender,
                    onDismissRequest = { expandedGender = false },
                    modifier = Modifier.background(Gunmetal)
                ) {
                    // The stable code, not the translated label, is stored and later submitted, so
                    // the saved value does not depend on the device language.
                    genderOptions.forEach { (code, label) ->
                        DropdownMenuItem(
                            text = { Text(label, color = Color.White) },
                            onClick = {
                                gender = code
                                expandedGender = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Birthday
            OutlinedTextField(
                value = birthday,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text(stringResource(R.string.profile_birthday)) },
                trailingIcon = {
                    IconButton(onClick = {
                        showDatePickerDialog(context, birthday) { selectedDate, age ->
                            if (age < 13) {
                                // 13 is passed as the format argument of the string resource, so
                                // the message shows the same threshold the check uses.
                                errorMessage = context.getString(R.string.profile_birthday_too_young, 13)
                            } else {
                                errorMessage = null
                            }
                            birthday = selectedDate
                        }
                    }) {
                        Icon(
                            Icons.Default.DateRange,
                            contentDescription = stringResource(R.string.profile_birthday),
                            tint = MirrorPrimary
                        )
                    }
                },
                shape = shapes.medium,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary
                )
            )

            // errorMessage is a delegated state property, so Kotlin cannot smart-cast it after the
            // null check. That is why the read below uses !!.
            if (errorMessage != null) {
                Text(
                    text = errorMessage!!,
                    modifier = Modifier.align(Alignment.Start).padding(start = 8.dp, top = 4.dp),
                    color = Color.Red,
                    fontSize = 11.sp
                )
            }

            Spacer(Modifier.height(16.dp))

            // Bio
            OutlinedTextField(
                value = bio,
                onValueChange = { 
                    if (it.codePointCount(0, it.length) <= 200) {
                        bio = it
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                label = { Text(stringResource(R.string.profile_bio)) },
                shape = shapes.medium,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = MirrorPrimary,
                    unfocusedBorderColor = MirrorTertiary
                )
            )
            
            // The counter uses the same code-point count as the limit, so it can never show more
            // than 200.
            Text(
                text = "${bio.codePointCount(0, bio.length)}/200",
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(end = 4.dp, top = 4.dp),
                color = TextSecondary,
                fontSize = 11.sp
            )

            Spacer(Modifier.height(32.dp))

            // Age counts as valid only after a date has been picked and no age error is pending.
            val isAgeValid = birthday.isNotEmpty() && errorMessage == null
            // Bio is optional. Excluding Loading keeps the button disabled while a request is
            // running, so repeated taps do not send duplicate updates.
            val canSubmit = checkUsernameState is CheckUsernameState.Available && username.length >= 3 && gender.isNotEmpty() && isAgeValid && updateProfileState !is UpdateProfileState.Loading

            Button(
                onClick = { viewModel.updateProfile(username, bio, gender, birthday) },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = shapes.medium,
                colors = ButtonDefaults.buttonColors(containerColor = MirrorPrimary),
                enabled = canSubmit
            ) {
                // While the update is running, a spinner replaces the button label.
                if (updateProfileState is UpdateProfileState.Loading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                } else {
                    Text(stringResource(R.string.setup_profile_complete_button), color = Color.White, fontWeight = FontWeight.Bold)
                }
            }

            // The cast is needed because the delegated state cannot be smart-cast. The message
            // shown comes from the view model's Error state.
            if (updateProfileState is UpdateProfileState.Error) {
                Text(
                    text = (updateProfileState as UpdateProfileState.Error).message,
                    modifier = Modifier.padding(top = 16.dp),
                    color = Color.Red,
                    fontSize = 12.sp
                )
            }
        }
    }
}
