package com.solrodor.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.solrodor.app.auth.AuthState
import com.solrodor.app.auth.FirebaseAuthViewModel
import com.solrodor.app.push.MirrorFirebaseMessagingService
import com.solrodor.app.ui.theme.MirrorTheme
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import standin.server.StandInServer
import standin.google.googleIdToken

/**
 * Test helper: the stand-in server that the app's setting points at, and the host's part of a start
 * under Robolectric (an online network, the manifest's Firebase provider).
 */
object StandInHost {
    /** Starts a stand-in server and points the app at it; call before Robolectric creates the application. */
    fun startServer(): StandInServer = StandInServer().start().also { System.setProperty("mirror.server.url", it.url) }

    fun stopServer(server: StandInServer) {
        System.clearProperty("mirror.server.url")
        server.shutdown()
    }

    /** Online (ConnectivityInterceptor asks for an INTERNET-capable network) and Firebase started. */
    fun hostStart(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // Robolectric's Credential Manager service never answers (AuthRepository.logout awaits it): the
        // host is a device without one.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Android creates the manifest's providers at start, Robolectric only on demand.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // The process is in the foreground while its activity shows; without the manifest's startup provider,
        // ProcessLifecycleOwner would not see it start.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /** Signs `<sub>@example.org` in through the app's own view model, as the login screen does. */
    fun signIn(activity: MainActivity, sub: String) {
        hostStart(activity)
        val auth = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        auth.signInWithGoogle(googleIdToken("$sub@example.org", sub))
        val deadline = System.currentTimeMillis() + 15_000
        while (auth.authState.value.let { it !is AuthState.Success && it !is AuthState.Error } && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        check(auth.authState.value is AuthState.Success) { "${auth.authState.value}" }
    }

    /** The app's own navigation host in activity_main's ComposeView, as MainActivity shows it once signed in. */
    fun showApp(activity: MainActivity) =
        activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent { MirrorTheme { MainScreen(activity) } }

    /** What another person's app sends: a call of `<sub>@example.org` to the stand-in server ([body] null for a GET); returns the reply's body. */
    fun call(server: StandInServer, method: String, path: String, sub: String, body: RequestBody? = null): String = OkHttpClient().newCall(
        Request.Builder().url(server.url + path).header("Authorization", "Bearer " + googleIdToken("$sub@example.org", sub))
            .method(method, body).build()
    ).execute().use { it.body!!.string() }

    /** [call] with a JSON body. */
    fun post(server: StandInServer, path: String, sub: String, json: String): String =
        call(server, "POST", path, sub, json.toRequestBody("application/json".toMediaType()))

    /** The host's part of a push: the FCM data messages that the server sent [uid], each handed to the app's messaging service. */
    fun deliverPushes(server: StandInServer, uid: String): List<Map<String, String>> = server.takePushes(uid).onEach {
        Robolectric.setupService(MirrorFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("stand-in").setData(it).build())
    }
}
