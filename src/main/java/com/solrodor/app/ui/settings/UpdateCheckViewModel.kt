/*
 * Checks whether a newer build of the app is published by fetching a version.json file over HTTP,
 * and exposes the result as an UpdateCheckState flow. startCheck either fetches right away or,
 * when offline, sets NoInternet and registers a connectivity callback that starts the fetch once a
 * validated internet network appears. performCheck runs the request on the IO dispatcher, compares
 * the remote version code with the installed one, and publishes UpdateAvailable, UpToDate or
 * Error. The callback and its registration flag are shared state that stopMonitoring, a finished
 * check and onCleared all release.
 */
package com.solrodor.app.ui.settings

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.solrodor.app.data.network.ServerSetting
import com.solrodor.app.utils.WebLinks

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class UpdateCheckViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow<UpdateCheckState>(UpdateCheckState.Idle)
    val uiState: StateFlow<UpdateCheckState> = _uiState.asStateFlow()

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Guards against registering twice and against unregistering a callback that was never
     * registered; it is set only after registration succeeds.
     */
    private var isCallbackRegistered = false

    // Sdílený OkHttpClient s 8s timeouty
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    // ─── Spuštění kontroly ────────────────────────────────────────────────────

    /**
     * Spustí kontrolu aktualizace.
     * - Pokud je připojení dostupné → rovnou fetchuje version.json.
     * - Pokud je OFF → nastaví NoInternet a registruje ConnectivityManager.NetworkCallback.
     */
    fun startCheck() {
        val context = getApplication<Application>().applicationContext
        // A network counts as available only when it has internet capability and is validated, the
        // same filter the callback waits for.
        if (isNetworkAvailable(context)) {
            performCheck(context)
        } else {
            _uiState.value = UpdateCheckState.NoInternet
            // Registration is skipped while a callback is already held, so repeated retries while
            // offline keep a single callback.
            registerNetworkCallback(context)
        }
    }

    /** Zopakuje logiku startCheck() */
    fun retry() = startCheck()

    /** Unregistruje callback a resetuje stav */
    fun stopMonitoring() {
        unregisterNetworkCallback()
        _uiState.value = UpdateCheckState.Idle
    }

    // ─── Interní logika ───────────────────────────────────────────────────────

    private fun isNetworkAvailable(context: Context): Boolean {
        // A missing service, active network or capabilities object each yields false, so an
        // unknown state is treated as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun registerNetworkCallback(context: Context) {
        if (isCallbackRegistered) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Only acts while the state is NoInternet and switches it to Checking atomically,
                // so further capability changes cannot start a second fetch.
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    _uiState.compareAndSet(UpdateCheckState.NoInternet, UpdateCheckState.Checking)
                ) {
                    // performCheck sets Checking again and launches its own IO coroutine, so this
                    // launch only runs the call on the view model's scope, whose default is the
                    // main dispatcher.
                    viewModelScope.launch { performCheck(context) }
                }
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()

        // If registration throws, the state stays NoInternet with no callback, so only a later
        // startCheck or retry can leave it.
        try {
            cm.registerNetworkCallback(request, callback)
            networkCallback = callback
            isCallbackRegistered = true
        } catch (_: Exception) {
            // Selhání registrace ignorujeme
        }
    }

    private fun unregisterNetworkCallback() {
        if (!isCallbackRegistered) return
        val cm = getApplication<Application>()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Failures while unregistering are swallowed, and the fields are cleared anyway so a later
        // startCheck can register afresh.
        networkCallback?.let { callback ->
            try {
                cm?.unregisterNetworkCallback(callback)
            } catch (_: Exception) { }
        }
        networkCallback = null
        isCallbackRegistered = false
    }

    /**
     * Provede HTTP GET na version.json, porovná latestVersionCode s nainstalovanou verzí
     * a nastaví výsledný stav.
     */
    private fun performCheck(context: Context) {
        _uiState.value = UpdateCheckState.Checking
        // Network and package lookups run on the IO dispatcher, while state updates go straight to
        // the StateFlow, which accepts writes from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The file name is appended to ServerSetting.url with no separator added, and a
                // fixed address is used when that url is null; the no-cache header asks for a
                // fresh copy.
                val request = Request.Builder()
                    .url(ServerSetting.url?.plus("version.json") ?: "https://updates.example/version.json")
                    .header("Cache-Control", "no-cache")
                    .build()

                val response = okHttpClient.newCall(request).execute()
                // A non-2xx response, an empty or blank body, and JSON without latestVersionCode
                // all end in Error.
                if (!response.isSuccessful) {
                    response.close()
                    _uiState.value = UpdateCheckState.Error
                    return@launch
                }

                val body = response.body?.string()
                if (body.isNullOrBlank()) {
                    _uiState.value = UpdateCheckState.Error
                    return@launch
                }

                // Malformed JSON or a non-numeric latestVersionCode throws, and the catch below
                // turns that into Error.
                val json = JSONObject(body)
                if (!json.has("latestVersionCode")) {
                    _uiState.value = UpdateCheckState.Error
                    return@launch
                }

                val latestCode = json.getLong("latestVersionCode")
                val latestName = json.optString("latestVersionName", "1.0.0")
                val lang       = WebLinks.getAppLanguageCode(context)

                // Poznámky z pole "notes" v jazyce aplikace, jinak anglické
                val notes: String? = if (json.has("notes") && !json.isNull("notes")) {
                    // Notes are read in the app language first, then in "en": for lang "cs" and
                    // notes {"cs": "", "en": "Fixes"} the result is "Fixes", while a non-object
                    // notes value or two blank entries give null.
                    val notesObj = json.optJSONObject("notes")
                    notesObj?.let { obj ->
                        val n = obj.optString(lang, "")
                        if (n.isBlank()) obj.optString("en", "") else n
                    }?.takeIf { !it.isNullOrBlank() }
                } else null

                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val installedCode = PackageInfoCompat.getLongVersionCode(packageInfo)
                val installedName = packageInfo.versionName ?: "1.0"

                // Only the numeric codes decide the result: remote 42 against installed 41 gives
                // UpdateAvailable, while 41 against 41, or any lower remote code, gives UpToDate
                // with the installed name.
                if (latestCode > installedCode) {
                    _uiState.value = UpdateCheckState.UpdateAvailable(
                        latestVersionName = latestName,
                        releaseNotes = notes
                    )
                } else {
                    _uiState.value = UpdateCheckState.UpToDate(installedName)
                }

                // The callback is released only after a definite result. On Error it stays
                // registered but does nothing, because it acts only while the state is NoInternet.
                unregisterNetworkCallback()

            } catch (_: Exception) {
                _uiState.value = UpdateCheckState.Error
            }
        }
    }

    /**
     * Releases the connectivity callback when the view model is destroyed, so the system service
     * no longer holds it.
     */
    override fun onCleared() {
        super.onCleared()
        unregisterNetworkCallback()
    }
}
