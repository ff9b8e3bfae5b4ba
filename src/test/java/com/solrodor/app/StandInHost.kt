package com.solrodor.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.firebase.provider.FirebaseInitProvider
import java.util.Base64
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import standin.server.StandInServer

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
    }

    /** A stand-in Google ID token (README, "Sign-in tokens of the stand-ins"). */
    fun googleIdToken(sub: String, email: String, name: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return listOf("""{"alg":"none","typ":"JWT"}""", """{"iss":"stand-in-google","sub":"$sub","email":"$email","name":"$name"}""")
            .joinToString(".", postfix = ".") { encoder.encodeToString(it.toByteArray()) }
    }
}
