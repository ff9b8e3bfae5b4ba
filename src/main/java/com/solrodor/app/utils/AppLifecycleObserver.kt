/*
 * Tracks whether the app is in the foreground from lifecycle start and stop callbacks and
 * publishes it as a state flow. On start it sets the flag, notifies the session manager with a
 * callback that silently refreshes wallet info, and launches a forced ID token refresh on a
 * background scope. On stop it clears the flag and notifies the session manager. The other
 * callbacks only call the default implementations.
 */
package com.solrodor.app.utils

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solrodor.app.data.network.AuthTokenProvider
import com.solrodor.app.data.repository.WalletRepository
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class AppLifecycleObserver @Inject constructor(
    private val tokenProvider: AuthTokenProvider,
    private val sessionManager: SessionManager,
    private val walletRepositoryProvider: Provider<WalletRepository>
) : DefaultLifecycleObserver {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later foreground token
     * refreshes can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _isForeground = MutableStateFlow(false)
    val isForeground: StateFlow<Boolean> = _isForeground.asStateFlow()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("AppLifecycleObserver", "App foregrounded.")

        _isForeground.value = true
        sessionManager.onAppForegrounded {
            // The repository is obtained through the provider only when this callback runs, not
            // when the singleton is built.
            walletRepositoryProvider.get().refreshWalletInfoSilently()
        }

        // Force-refresh the ID token when returning to the foreground
        scope.launch {
            tokenProvider.getFreshIdToken(true)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // App backgrounded
        Log.d("AppLifecycleObserver", "App backgrounded")
        _isForeground.value = false
        sessionManager.onAppBackgrounded()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
