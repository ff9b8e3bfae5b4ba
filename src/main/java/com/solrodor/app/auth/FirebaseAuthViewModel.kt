/*
 * Signs in with a Google ID token in two steps, Firebase first and then a repository exchange of
 * the same token, and publishes progress through authState. Either step throwing ends in Error.
 * Logout calls the repository before Firebase sign-out.
 */
package com.solrodor.app.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.solrodor.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class FirebaseAuthViewModel @Inject constructor(
    private val auth: FirebaseAuth,
    private val repository: AuthRepository
) : ViewModel() {

    /**
     * Only signInWithGoogle changes this; logout leaves it as it is.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState

    fun signInWithGoogle(googleIdToken: String) {
        viewModelScope.launch {
            Log.i("AuthViewModel", "signInWithGoogle: Starting flow. Token length: ${googleIdToken.length}")
            _authState.value = AuthState.Loading
            try {
                // 1. Firebase Auth
                val credential = GoogleAuthProvider.getCredential(googleIdToken, null)
                // await throws if the task fails, so the backend exchange runs only after Firebase
                // sign-in succeeds.
                auth.signInWithCredential(credential).await()

                // 2. Backend Exchange
                val authResponse = repository.googleAuth(googleIdToken)
                
                Log.i("AuthViewModel", "signInWithGoogle: Success for uid=${authResponse.uid}")
                // idToken holds the token the repository returned, not the Google token passed in.
                _authState.value = AuthState.Success(authResponse.uid, authResponse.token, authResponse.isNewUser)
            } catch (e: Exception) {
                Log.e("AuthViewModel", "signInWithGoogle: Error during repository call", e)
                // A null exception message falls back to fixed text.
                _authState.value = AuthState.Error(e.message ?: "Authentication failed")
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // If this throws, signOut is skipped, since nothing here catches it.
            repository.logout()
            auth.signOut()
        }
    }
}
