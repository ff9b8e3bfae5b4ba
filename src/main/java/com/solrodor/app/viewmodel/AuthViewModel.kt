/*
 * Exposes username-availability checks and profile updates to the UI as two separate state flows,
 * each moving from Idle to Loading to a result or Error inside a viewModelScope coroutine. Both
 * methods hand the network call to the profile repository and turn thrown exceptions into display
 * strings. getProfile and isLoggedIn pass straight through to the repositories and touch neither
 * flow.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.CheckUsernameState
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.models.UpdateProfileRequest
import com.solrodor.app.data.models.UpdateProfileState
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.network.NoInternetException
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    @param:ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Written only by checkUsername; collectors read it through the read-only checkUsernameState.
     */
    private val _checkUsernameState = MutableStateFlow<CheckUsernameState>(CheckUsernameState.Idle)
    val checkUsernameState: StateFlow<CheckUsernameState> = _checkUsernameState

    private val _updateProfileState = MutableStateFlow<UpdateProfileState>(UpdateProfileState.Idle)
    val updateProfileState: StateFlow<UpdateProfileState> = _updateProfileState

    /**
     * Each call launches its own coroutine and nothing cancels an earlier one, so overlapping
     * calls leave whichever finishes last as the final state.
     */
    fun checkUsername(username: String) {
        viewModelScope.launch {
            _checkUsernameState.value = CheckUsernameState.Loading
            try {
                val response = profileRepository.checkUsername(username)
                if (response.available) {
                    // The result carries the username that was checked, e.g. Available("sam"), so
                    // it names the input it belongs to.
                    _checkUsernameState.value = CheckUsernameState.Available(username)
                } else {
                    _checkUsernameState.value = CheckUsernameState.Taken(username)
                }
            } catch (e: Exception) {
                // A connectivity failure gets a fixed message; any other exception uses its own
                // message, or "Unknown error" when that is null.
                val errorMsg = when (e) {
                    is NoInternetException -> "No Internet Connection"
                    else -> e.message ?: "Unknown error"
                }
                _checkUsernameState.value = CheckUsernameState.Error(errorMsg)
            }
        }
    }

    /**
     * Every field defaults to null, so updateProfile(bio = "hi") builds a request whose username,
     * gender and birthday are null.
     */
    fun updateProfile(
        username: String? = null, 
        bio: String? = null, 
        gender: String? = null, 
        birthday: String? = null
    ) {
        viewModelScope.launch {
            _updateProfileState.value = UpdateProfileState.Loading
            try {
                val request = UpdateProfileRequest(
                    username = username,
                    bio = bio,
                    gender = gender,
                    birthday = birthday
                )
                val response = profileRepository.updateProfile(request)
                // A success flag without a profile still counts as failure, since Success needs a
                // non-null profile.
                if (response.success && response.profile != null) {
                    _updateProfileState.value = UpdateProfileState.Success(response.profile)
                } else {
                    _updateProfileState.value = UpdateProfileState.Error("Update failed")
                }
            } catch (e: Exception) {
                // Unlike checkUsername, API errors go through ErrorMapper with the application
                // context, and a blank message falls back to the generic text just as a null one
                // does.
                val errorMsg = when (e) {
                    is NoInternetException -> "No Internet Connection"
                    is ApiException -> ErrorMapper.getFormattedMessage(context, e.error)
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
                }
                _updateProfileState.value = UpdateProfileState.Error(errorMsg)
            }
        }
    }

    /**
     * Suspends and lets exceptions reach the caller; neither state flow changes.
     */
    suspend fun getProfile(): ProfileResponse = profileRepository.getProfile()

    fun isLoggedIn() = authRepository.isLoggedIn()
}
