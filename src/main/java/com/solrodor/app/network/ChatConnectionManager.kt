/*
 * Keeps one chat WebSocket open only while a target chat is set, that chat is not in the closed
 * set, the app is in the foreground, a user is signed in and the network is up. In init, five
 * flows are combined into one nullable chat id. A non-null id starts a retry loop held in
 * connectionJob, and null cancels that loop and disconnects. The loop fetches a fresh token,
 * connects, watches the client's connectionState and retries with doubling backoff after drops or
 * failures. A 403 failure, or a close with code 403 or 1008, marks the chat closed in the
 * repository and ends the loop for that chat.
 */
package com.solrodor.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.solrodor.app.data.network.AuthTokenProvider
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.utils.AppLifecycleObserver
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

@Singleton
class ChatConnectionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val webSocketClient: ChatWebSocketClient,
    private val tokenProvider: AuthTokenProvider,
    private val auth: FirebaseAuth,
    private val lifecycleObserver: AppLifecycleObserver,
    private val chatRepositoryProvider: Provider<ChatRepository>
) {
    /**
     * SupervisorJob keeps a crash in the connection job from cancelling the init collector that
     * runs in the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The chat the caller wants open; null always maps to a stop.
     */
    private val _targetChatId = MutableStateFlow<String?>(null)
    /**
     * Written only by startConnection and stopConnection, which are called only from the init
     * collector.
     */
    private var connectionJob: Job? = null

    /**
     * Emits true on onAvailable and false on onLost for the default network, and is seeded with
     * the current state. distinctUntilChanged drops repeated values.
     */
    private val isNetworkAvailable = callbackFlow {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }
            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Initial state
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A null active network or null capabilities counts as offline.
        trySend(capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /**
     * Emits whether a user is signed in on each auth state change, and is seeded at once so
     * combine gets a first value.
     */
    private val isAuthenticated = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            trySend(firebaseAuth.currentUser != null)
        }
        auth.addAuthStateListener(listener)
        trySend(auth.currentUser != null)
        awaitClose { auth.removeAuthStateListener(listener) }
    }.distinctUntilChanged()

    init {
        scope.launch {
            // combine emits only after every source has emitted once, so no connection starts
            // before all five states are known.
            combine(
                _targetChatId,
                chatRepositoryProvider.get().closedChatIds,
                lifecycleObserver.isForeground,
                isAuthenticated,
                isNetworkAvailable
            ) { chatId, closedIds, isForeground, isAuth, isNetReady ->
                if (chatId != null && !closedIds.contains(chatId) && isForeground && isAuth && isNetReady) {
                    chatId
                } else {
                    null
                }
            }
            .distinctUntilChanged()
            .collectLatest { chatId ->
                if (chatId != null) {
                    startConnection(chatId)
                } else {
                    stopConnection()
                }
            }
        }
    }

    fun setTargetChat(chatId: String?) {
        _targetChatId.value = chatId
    }

    private fun startConnection(chatId: String) {
        // Cancelling the earlier loop keeps two loops from racing on the one shared client when
        // the chat changes.
        connectionJob?.cancel()
        connectionJob = scope.launch {
            // Backoff doubles after each failed try: 1000, 2000, 4000, 8000, 16000, then 32000 is
            // capped to 30000.
            var backoff = 1_000L // 1 second
            val maxBackoff = 30_000L // 30 seconds
            val stableThreshold = 10_000L // 10 seconds to reset backoff

            while (isActive) {
                try {
                    Log.d("ChatConnectionManager", "Attempting connection for $chatId. Backoff: ${backoff}ms")
                    
                    // Always refresh token on connection attempt
                    val freshToken = tokenProvider.getFreshIdToken(true)
                    if (freshToken == null) {
                        Log.e("ChatConnectionManager", "Failed to get token, retrying in ${backoff}ms")
                        delay(backoff)
                        backoff = (backoff * 2).coerceAtMost(maxBackoff)
                        continue
                    }

                    webSocketClient.connect(chatId, freshToken)
                    
                    // Wait for connection result
                    val result = withTimeoutOrNull(15_000L) {
                        webSocketClient.connectionState.first { 
                            it is ChatWebSocketClient.ConnectionState.Connected || 
                            it is ChatWebSocketClient.ConnectionState.Failure || 
                            it is ChatWebSocketClient.ConnectionState.Closed 
                        }
                    }

                    if (result is ChatWebSocketClient.ConnectionState.Connected) {
                        Log.i("ChatConnectionManager", "Successfully connected to $chatId")
                        // elapsedRealtime is monotonic, so changes to the wall clock do not skew
                        // the stability check.
                        val connectedAt = SystemClock.elapsedRealtime()
                        
                        // Wait for drop
                        val stateAfter = webSocketClient.connectionState.first { 
                            it !is ChatWebSocketClient.ConnectionState.Connected
                        }
                        
                        // && binds tighter than ||, so this reads as a Failure with httpCode 403,
                        // or a Closed with code 403 or 1008.
                        if (stateAfter is ChatWebSocketClient.ConnectionState.Failure && stateAfter.httpCode == 403 ||
                            stateAfter is ChatWebSocketClient.ConnectionState.Closed && (stateAfter.code == 403 || stateAfter.code == 1008)) {
                            Log.e("ChatConnectionManager", "Terminal 403 / 1008 error on drop for $chatId. Not retrying.")
                            // Mark chat dead, stop retry for that chat
                            chatRepositoryProvider.get().markChatClosed(chatId)
                            return@launch // Terminal error, exit loop for this chatId
                        }

                        Log.w("ChatConnectionManager", "Connection dropped: $stateAfter")
                        // Only reset backoff if connection was stable
                        if (SystemClock.elapsedRealtime() - connectedAt >= stableThreshold) {
                            backoff = 1_000L
                        }
                    } else if (result is ChatWebSocketClient.ConnectionState.Failure && result.httpCode == 403 ||
                               result is ChatWebSocketClient.ConnectionState.Closed && (result.code == 403 || result.code == 1008)) {
                        Log.e("ChatConnectionManager", "Terminal 403 / 1008 error during connect for $chatId. Not retrying.")
                        // Mark chat dead, stop retry for that chat
                        chatRepositoryProvider.get().markChatClosed(chatId)
                        return@launch // Terminal error, exit loop for this chatId
                    }

                    Log.w("ChatConnectionManager", "Retrying in ${backoff}ms...")
                    delay(backoff)
                    backoff = (backoff * 2).coerceAtMost(maxBackoff)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("ChatConnectionManager", "Connection error: ${e.message}")
                    delay(backoff)
                    backoff = (backoff * 2).coerceAtMost(maxBackoff)
                }
            }
        }
    }

    private fun stopConnection() {
        // The loop is cancelled before disconnect so it cannot start a new connection after the
        // socket is closed.
        connectionJob?.cancel()
        connectionJob = null
        webSocketClient.disconnect()
    }
}
