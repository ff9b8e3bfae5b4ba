/*
 * Publishes a single connectivity status for the whole process through a StateFlow. `initialize`
 * reads the current default network once and then registers a default-network callback. Each
 * callback hops onto the main dispatcher before changing the status, so `_status` and `settleJob`
 * are only touched from that dispatcher. A reconnect shows RECONNECTED through a delayed job that
 * a later loss cancels.
 */
package com.solrodor.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

enum class NetworkStatus { ONLINE, OFFLINE, RECONNECTED }

/**
 * Process-wide connectivity for the offline banner: OFFLINE while no network has internet,
 * RECONNECTED for [RECONNECTED_SHOW_MS] after it comes back, then ONLINE.
 */
object NetworkConnectivityObserver {
    const val RECONNECTED_SHOW_MS = 2000L

    /**
     * Reads ONLINE until `initialize` has looked at the real network.
     */
    private val _status = MutableStateFlow(NetworkStatus.ONLINE)
    val status: StateFlow<NetworkStatus> = _status.asStateFlow()

    private val scope = CoroutineScope(Dispatchers.Main)
    private var application: Context? = null
    private var settleJob: Job? = null

    /** Listens once per application (a test host makes one for each test). */
    fun initialize(context: Context) {
        // A repeat call with the same application context returns at once; a different context
        // registers one more callback.
        if (context.applicationContext === application) return
        application = context.applicationContext
        // If no ConnectivityManager exists, the status is left unchanged and no callback is
        // registered.
        val cm = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return
        // Counts as online only if the active network reports the INTERNET capability; with no
        // active network the chain yields null, which compares false and gives OFFLINE.
        val online = cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        _status.value = if (online) NetworkStatus.ONLINE else NetworkStatus.OFFLINE
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                scope.launch {
                    // RECONNECTED only follows OFFLINE. `onAvailable` while ONLINE or RECONNECTED
                    // changes nothing.
                    if (_status.value != NetworkStatus.OFFLINE) return@launch
                    _status.value = NetworkStatus.RECONNECTED
                    // Cancels any earlier timer, so only the latest reconnect's delay switches the
                    // status to ONLINE.
                    settleJob?.cancel()
                    settleJob = scope.launch {
                        delay(RECONNECTED_SHOW_MS)
                        _status.value = NetworkStatus.ONLINE
                    }
                }
            }

            override fun onLost(network: Network) {
                scope.launch {
                    // Cancels a pending settle, so a timer started before this loss cannot flip
                    // OFFLINE back to ONLINE.
                    settleJob?.cancel()
                    _status.value = NetworkStatus.OFFLINE
                }
            }
        })
    }
}
