/*
 * Holds the state of a settings screen: the user's privacy and notification settings, the wallet
 * balance, and the outcomes of logout and account deletion. All of these are LiveData except the
 * balance, which is a StateFlow taken from the wallet repository. Settings load once on creation
 * and again on each refresh, and errors become a user-facing message through the API error mapper
 * or a generic fallback. Setting changes are sent right away. Each edit builds on the newest
 * unconfirmed settings, so quick edits combine, and the server's reply replaces the displayed
 * settings. Logout and successful deletion both emit a logout event on the auth event bus.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.auth.AuthEvent
import com.solrodor.app.auth.AuthEventBus
import com.solrodor.app.data.models.UserSettings
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val walletRepository: WalletRepository,
    private val authRepository: AuthRepository,
    private val authEventBus: AuthEventBus,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Exposed directly, so the balance changes whenever the repository's flow emits, without any
     * loading in this class.
     */
    val walletBalance: StateFlow<Double> = walletRepository.balanceUSDTFlow
    val settings = MutableLiveData<UserSettings>()
    val deleteAccountSuccess = MutableLiveData<Boolean>()
    val reauthRequired = MutableLiveData<Boolean>()
    val logoutSuccess = MutableLiveData<Boolean>()
    val error = MutableLiveData<String?>()
    val loading = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()

    // Latest settings sent to the server whose reply has not come back yet.
    private var pendingSettings: UserSettings? = null

    init {
        // Silent first load: neither loading nor isRefreshing is set, so no indicator shows while
        // the first settings arrive.
        refresh(isManual = false, isSilent = true)
    }

    fun refresh(isManual: Boolean = true, isSilent: Boolean = false) {
        // The refresh indicator is cleared in loadSettings' finally block whether the load
        // succeeds or fails.
        if (isManual) isRefreshing.value = true
        loadSettings(isManualRefresh = isManual, isSilent = isSilent)
    }

    private fun loadSettings(isManualRefresh: Boolean = false, isSilent: Boolean = false) {
        // Only a load that is neither manual nor silent shows the loading state. For example, init
        // passes (false, true) and refresh() passes (true, false), so both skip it; only
        // refresh(false, false) sets it.
        if (!isManualRefresh && !isSilent) {
            loading.value = true
        }
        viewModelScope.launch {
            try {
                // On failure, settings keep their previous value, so the screen still shows the
                // last loaded data next to the error.
                settings.value = profileRepository.getSettings()
            } catch (e: Exception) {
                Log.e("SettingsVM", "loadSettings error", e)
                error.value = if (e is com.solrodor.app.data.models.ApiException) {
                    com.solrodor.app.data.network.ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    "Something went wrong, please try again later"
                }
            } finally {
                loading.value = false
                isRefreshing.value = false
            }
        }
    }

    fun updateSetting(
        hideBirthday: Boolean? = null,
        hideGender: Boolean? = null,
        hideFriends: Boolean? = null,
        hideCountry: Boolean? = null,
        pushEnabled: Boolean? = null,
        soundEnabled: Boolean? = null
    ) {
        // Starting from pendingSettings makes quick edits stack: toggling hideBirthday and then
        // hideGender before the first reply sends a second request that carries both changes. If
        // nothing has loaded yet, the edit is dropped.
        val current = pendingSettings ?: settings.value ?: return
        val s = current.copy(
            hideBirthday = hideBirthday ?: current.hideBirthday,
            hideGender = hideGender ?: current.hideGender,
            hideFriends = hideFriends ?: current.hideFriends,
            hideCountry = hideCountry ?: current.hideCountry,
            pushEnabled = pushEnabled ?: current.pushEnabled,
            soundEnabled = soundEnabled ?: current.soundEnabled
        )
        pendingSettings = s
        viewModelScope.launch {
            try {
                val updated = profileRepository.updateSettings(s)
                // The server's reply, not the local copy, becomes the displayed settings.
                settings.value = updated
            } catch (e: Exception) {
                Log.e("SettingsVM", "updateSetting error", e)
                error.value = if (e is com.solrodor.app.data.models.ApiException) {
                    com.solrodor.app.data.network.ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    "Something went wrong, please try again later"
                }
            } finally {
                // The identity check clears the pending copy only if no newer edit replaced it.
                // Otherwise a late reply to an earlier request would discard the base of a later
                // edit that is still waiting.
                if (pendingSettings === s) pendingSettings = null
            }
        }
    }

    fun logout() {
        loading.value = true
        viewModelScope.launch {
            try {
                // A fixed 1.2-second wait, with loading shown, before the logout event is emitted.
                delay(1200)
                // The result of tryEmit is not checked; logoutSuccess is set to true right after
                // either way.
                authEventBus.tryEmit(AuthEvent.Logout)
                logoutSuccess.value = true
            } catch (e: Exception) {
                Log.e("SettingsVM", "logout error", e)
                error.value = if (e is com.solrodor.app.data.models.ApiException) {
                    com.solrodor.app.data.network.ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    "Something went wrong, please try again later"
                }
                logoutSuccess.value = false
            } finally {
                loading.value = false
            }
        }
    }

    fun deleteAccount() {
        loading.value = true
        // Clears the error and reauth flags first, so observers do not react to values left from
        // an earlier attempt.
        error.value = null
        reauthRequired.value = false
        
        viewModelScope.launch {
            try {
                val result = profileRepository.deleteAccount()
                when (result) {
                    is com.solrodor.app.data.models.DeleteResult.Success -> {
                        // Backend success. Now clean up Firebase and local data.
                        val uid = authRepository.getUid()
                        // Local data is wiped only when a uid is still available; the Firebase
                        // user deletion runs either way.
                        if (uid != null) {
                            authRepository.wipeLocalDataForUser(uid)
                        }
                        val firebaseResult = authRepository.deleteFirebaseUser()
                        // The event is emitted and success is reported even if the Firebase
                        // deletion failed, because the backend account is already gone; that
                        // failure is only logged.
                        authEventBus.tryEmit(AuthEvent.Logout)
                        deleteAccountSuccess.value = true
                        firebaseResult.exceptionOrNull()?.let { e ->
                            Log.e("SettingsVM", "Firebase Delete Error (Non-fatal since backend delete succeeded)", e)
                        }
                    }
                    is com.solrodor.app.data.models.DeleteResult.NetworkError -> {
                        // Network failures get this fixed message instead of a message from the
                        // result.
                        error.value = "No internet connection. Please try again."
                        deleteAccountSuccess.value = false
                    }
                    is com.solrodor.app.data.models.DeleteResult.ApiError -> {
                        Log.e("SettingsVM", "Delete API Error: ${result.message}")
                        error.value = result.message
                        deleteAccountSuccess.value = false
                    }
                }
            } catch (e: Exception) {
                Log.e("SettingsVM", "Delete unexpected exception", e)
                error.value = if (e is com.solrodor.app.data.models.ApiException) {
                    com.solrodor.app.data.network.ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    "Something went wrong, please try again later"
                }
                deleteAccountSuccess.value = false
            } finally {
                // Runs after every branch, including success, so loading is cleared once the
                // deletion attempt ends.
                loading.value = false
            }
        }
    }

    fun isLoggedIn(): Boolean = authRepository.isLoggedIn()
}
